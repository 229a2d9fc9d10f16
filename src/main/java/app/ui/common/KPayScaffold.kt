/*
 * Frames a screen in the Material theme with a top app bar that shows the given title.
 */
package app.ui.common

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KPayScaffold(title: String, content: @Composable (PaddingValues) -> Unit) {
    // Scaffold passes content the padding the bar takes up, and content must apply it to stay
    // clear of the bar.
    MaterialTheme { Scaffold(topBar = { TopAppBar({ Text(title) }) }, content = content) }
}
