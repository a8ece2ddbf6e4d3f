/*
 * Declares the app's named colour constants and assigns them to Material 3 colour roles in one
 * light scheme. The scheme is private, so composables reach it only by being wrapped in
 * PflanzenTheme, which hands it to MaterialTheme.
 */
package de.bellarix.pflanzenmanager.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Deep green + terracotta
val Forest         = Color(0xFF3B6349)
val ForestLight    = Color(0xFFB4D1BC)
val Linen          = Color(0xFFF0E9DF)
val LinenDark      = Color(0xFFE4DDD3)
val Cream          = Color(0xFFFAF6F0)
val Cocoa          = Color(0xFF7B5C3F)
val Terracotta     = Color(0xFFBF7A5A)
val WarmBlack      = Color(0xFF251E16)
val WarmGray       = Color(0xFF6E5E52)

/**
 * Roles not listed here, such as error, keep the defaults of lightColorScheme.
 */
private val colors = lightColorScheme(
    primary             = Forest,
    onPrimary           = Color.White,
    primaryContainer    = ForestLight,
    onPrimaryContainer  = Color(0xFF0D2619),
    secondary           = Cocoa,
    onSecondary         = Color.White,
    tertiary            = Terracotta,
    onTertiary          = Color.White,
    background          = Linen,
    onBackground        = WarmBlack,
    surface             = Cream,
    onSurface           = WarmBlack,
    surfaceVariant      = LinenDark,
    onSurfaceVariant    = WarmGray,
    outline             = Color(0xFFB5A89C),
)

/**
 * The same light scheme is applied whatever the system dark-mode setting is, since no other scheme
 * is chosen here.
 */
@Composable
fun PflanzenTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colors, content = content)
}
