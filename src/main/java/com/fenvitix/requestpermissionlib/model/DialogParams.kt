/*
 * Dialog settings held as string and drawable resource ids rather than text; by default a dialog
 * is cancelable and has no icon.
 */
package com.fenvitix.requestpermissionlib.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class DialogParams(
    @StringRes val title: Int,
    @StringRes val message: Int,
    @StringRes val positiveButtonText: Int,
    @StringRes val negativeButtonText: Int,
    val isCancelable: Boolean = true,
    @DrawableRes val icon: Int? = null,
)
