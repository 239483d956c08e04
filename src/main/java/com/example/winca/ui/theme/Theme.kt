/*
 * App theme that applies MaterialTheme's default colours, typography and shapes to its content.
 */
package com.example.winca.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun WincarTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
