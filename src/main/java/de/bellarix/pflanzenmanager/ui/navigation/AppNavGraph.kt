/*
 * Sets up the app's navigation: a Scaffold whose bottom bar switches among three tab routes, and a
 * NavHost that maps those routes plus the tabless add-plant route to their screens. All screens
 * share the one MainViewModel. The bar's selection follows the back stack's current entry, so no
 * tab is marked while the add-plant screen is shown.
 */
package de.bellarix.pflanzenmanager.ui.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import de.bellarix.pflanzenmanager.ui.screens.AddPlantScreen
import de.bellarix.pflanzenmanager.ui.screens.DashboardScreen
import de.bellarix.pflanzenmanager.ui.screens.SettingsScreen
import de.bellarix.pflanzenmanager.ui.screens.SlotsScreen
import de.bellarix.pflanzenmanager.ui.viewmodels.MainViewModel

/** The add-plant screen has no tab; the dashboard's add action opens it. */
const val ADD_PLANT_ROUTE = "add_plant"

@Composable
fun AppNavGraph(vm: MainViewModel) {
    val nav = rememberNavController()
    // Read as state so the bar recomposes and moves its selection after every navigation.
    val current by nav.currentBackStackEntryAsState()
    Scaffold(bottomBar = {
        NavigationBar {
            listOf(Screen.Dashboard, Screen.Slots, Screen.Settings).forEach { screen ->
                NavigationBarItem(
                    selected = current?.destination?.route == screen.route,
                    onClick = {
                        nav.navigate(screen.route) {
                            // Popping back to the dashboard, not past it, keeps at most one tab
                            // above it, so Back from any tab returns to the dashboard.
                            popUpTo(Screen.Dashboard.route)
                            // Tapping the tab already shown reuses that entry instead of pushing a
                            // copy.
                            launchSingleTop = true
                        }
                    },
                    icon = { Icon(screen.icon, contentDescription = null) },
                    label = { Text(screen.label) }
                )
            }
        }
    }) { padding ->
        NavHost(nav, startDestination = Screen.Dashboard.route, modifier = Modifier.padding(padding)) {
            composable(Screen.Dashboard.route) { DashboardScreen(vm, onAdd = { nav.navigate(ADD_PLANT_ROUTE) }) }
            composable(Screen.Slots.route) { SlotsScreen(vm) }
            composable(Screen.Settings.route) { SettingsScreen(vm) }
            // Popping returns to the entry beneath, which is the dashboard that opened this
            // screen.
            composable(ADD_PLANT_ROUTE) { AddPlantScreen(vm, onDone = { nav.popBackStack() }) }
        }
    }
}
