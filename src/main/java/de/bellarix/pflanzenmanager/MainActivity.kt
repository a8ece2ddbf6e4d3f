package de.bellarix.pflanzenmanager

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import de.bellarix.pflanzenmanager.ui.navigation.AppNavGraph
import de.bellarix.pflanzenmanager.ui.theme.PflanzenTheme
import de.bellarix.pflanzenmanager.ui.viewmodels.MainViewModel
import de.bellarix.pflanzenmanager.ui.viewmodels.MainViewModelFactory
import de.bellarix.pflanzenmanager.workers.WateringWorker

class MainActivity : ComponentActivity() {

    /**
     * Created lazily by the factory from the application, and kept across configuration changes.
     */
    private val vm: MainViewModel by viewModels {
        MainViewModelFactory(application)
    }

    /** Extrahiert den ip-Parameter aus einem pflanzen://connect-Intent */
    private fun extractDeepLinkIp(intent: Intent?): String =
        intent?.data
            ?.takeIf { it.scheme == "pflanzen" && it.host == "connect" }
            ?.getQueryParameter("ip")
            .orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hintergrund-Bewässerungsprüfung planen
        WateringWorker.schedule(this)

        // Deep-Link aus dem Startintent lesen
        val deepLinkIp = extractDeepLinkIp(intent)

        setContent {
            PflanzenTheme {
                // deepLinkIp wird genau einmal an init() übergeben
                val ip = remember { deepLinkIp }
                // Because it is keyed on Unit, recompositions do not relaunch this effect; only a
                // fresh composition of this content does.
                LaunchedEffect(Unit) { vm.init(ip) }
                AppNavGraph(vm)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Deep-Link bei laufender Instanz (App schon offen) ebenfalls auswerten
        val ip = extractDeepLinkIp(intent)
        // A blank result comes from a foreign scheme or host, or a missing ip parameter, and
        // leaves the saved server ip untouched.
        if (ip.isNotBlank()) vm.saveServerIp(ip, thenSync = true)
    }
}
