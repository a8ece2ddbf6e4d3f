/*
 * Defines the app's navigation destinations as a closed set of singleton objects, each carrying a
 * route string, a German display label and an icon; the leaf icon comes from the theme's lazily
 * built vectors rather than the Material icon set.
 */
package de.bellarix.pflanzenmanager.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import de.bellarix.pflanzenmanager.ui.theme.LeafIcon

sealed class Screen(val route: String, val label: String, val icon: ImageVector) {
    object Dashboard : Screen("dashboard", "Pflanzen", LeafIcon)
    object Settings : Screen("settings", "Einstellungen", Icons.Default.Settings)
    object Slots : Screen("slots", "Zimmer", Icons.Default.Home)
}
