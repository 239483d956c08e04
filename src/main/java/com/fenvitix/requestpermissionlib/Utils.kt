/*
 * Walks a Context's chain of wrapped base contexts to find the hosting Activity, and throws
 * IllegalStateException when none is found.
 */
package com.fenvitix.requestpermissionlib

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

internal fun Context.findActivity(): Activity {
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    throw IllegalStateException("Permissions should be called in the context of an Activity")
}
