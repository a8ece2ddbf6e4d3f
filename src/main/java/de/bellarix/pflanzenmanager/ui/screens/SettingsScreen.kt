/*
 * Renders a settings screen with two sections: syncing with a server on the home network, and
 * choosing the location used for weather data. It collects `settings` and `serverOnline` from
 * `MainViewModel` as Compose state, so the screen redraws whenever the view model emits new
 * values. Typed input stays in local remembered state and reaches the view model only through
 * button clicks: `saveServerIp`, `syncWithFlask` or `geocodeAndSave`. The geocoding callback
 * writes its outcome back into local state, which shows a feedback card above the city field.
 * `SectionHeader` gives both sections the same heading style.
 */
package de.bellarix.pflanzenmanager.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.bellarix.pflanzenmanager.ui.theme.Cocoa
import de.bellarix.pflanzenmanager.ui.theme.Forest
import de.bellarix.pflanzenmanager.ui.theme.WarmGray
import de.bellarix.pflanzenmanager.ui.viewmodels.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(vm: MainViewModel) {
    // The fields `locationName`, `weatherTemp`, `weatherCloud` and `serverIp` are read from here,
    // so every new settings emission redraws the info text and can reset the IP field.
    val settings by vm.settings.collectAsState()
    // This is treated as a three-state value: true, false and null each get their own dot colour
    // and label below.
    val serverOnline by vm.serverOnline.collectAsState()

    var city    by remember { mutableStateOf("") }
    // Null hides the feedback card. A non-null value is shown, and its first character selects the
    // card colour.
    var msg     by remember { mutableStateOf<String?>(null) }
    // The key is the stored IP, so the field is re-seeded whenever that value changes. Any unsaved
    // edit in the field is then discarded.
    var serverIp by remember(settings.serverIp) { mutableStateOf(settings.serverIp) }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Einstellungen", fontWeight = FontWeight.Bold, fontSize = 20.sp) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
        )
    }) { padding ->
        Column(
            modifier = Modifier.padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // ── Server-IP ─────────────────────────────────────────────────────
            SectionHeader("Heimnetz-Sync")

            Text(
                "Trage die IP deines Macs ein (z. B. 192.168.1.42). " +
                        "Die App synchronisiert dann beim Start mit dem lokalen Pflanzenmanager-Server (Port 5050).",
                color = WarmGray, style = MaterialTheme.typography.bodySmall
            )

            // Status-Anzeige
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The `when` covers true, false and null with no else branch, so the dot colour
                // always matches the label chosen just below.
                val dotColor = when (serverOnline) {
                    true  -> Color(0xFF4CAF50)
                    false -> Color(0xFFE53935)
                    null  -> Color(0xFFBDBDBD)
                }
                // A 50 percent corner radius on a square 10 dp box draws a circle.
                Box(modifier = Modifier.size(10.dp).background(dotColor, RoundedCornerShape(50)))
                Text(
                    when (serverOnline) {
                        true  -> "Verbunden"
                        false -> "Nicht erreichbar"
                        null  -> "Unbekannt"
                    },
                    color = WarmGray, style = MaterialTheme.typography.bodySmall
                )
            }

            // Edits change only the local `serverIp`. Nothing is stored until the save button
            // passes the value to the view model.
            OutlinedTextField(
                value = serverIp,
                onValueChange = { serverIp = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("IP-Adresse des Macs") },
                placeholder = { Text("z. B. 192.168.1.42") },
                singleLine = true
            )

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Passes the text exactly as typed, with no trimming or format check here.
                // `thenSync = true` asks the view model to sync after storing it.
                Button(
                    onClick = { vm.saveServerIp(serverIp, thenSync = true) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Forest),
                    content = { Text("IP speichern & Synchronisieren", fontSize = 12.sp) }
                )
                // Syncs with whatever IP the view model holds, not the unsaved text in the field.
                OutlinedButton(
                    onClick = { vm.syncWithFlask() },
                    modifier = Modifier.weight(1f),
                    content = { Text("Jetzt sync", fontSize = 12.sp) }
                )
            }

            HorizontalDivider()

            // ── Standort / Wetter ─────────────────────────────────────────────
            SectionHeader("Standort für Wetterdaten")

            // The text shows the stored settings, not the typed city, so it changes only after a
            // new settings value is emitted.
            Text(
                "Aktuell: ${settings.locationName}\n" +
                        "${settings.weatherTemp}°C · ${cloudLabel(settings.weatherCloud)}",
                color = WarmGray, style = MaterialTheme.typography.bodySmall
            )

            // The card colour depends on the "✓" prefix, which only the success message in the
            // button callback starts with; any other message gets the second colour.
            msg?.let {
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = if (it.startsWith("✓")) Color(0xFFD4EDDA) else Color(0xFFFDE8E8)
                    )
                ) {
                    Text(it, modifier = Modifier.padding(10.dp),
                        style = MaterialTheme.typography.bodySmall)
                }
            }

            OutlinedTextField(
                value = city,
                onValueChange = { city = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Neuer Stadtname") },
                singleLine = true
            )

            // Clearing `msg` first hides the previous result while the lookup runs. The button
            // stays disabled while the field is empty or whitespace.
            Button(
                onClick = {
                    msg = null
                    vm.geocodeAndSave(city) { success ->
                        msg = if (success) "✓ Standort gesetzt: $city"
                        else "Ort nicht gefunden."
                        // `city` here reads the state at the time the callback runs, so the
                        // success text names whatever the field holds then. A failed lookup keeps
                        // the typed name so it can be corrected.
                        if (success) city = ""
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = city.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = Forest),
                content = { Text("Standort setzen") }
            )
        }
    }
}

/**
 * Shared heading for the sections of this screen, with a fixed colour, size and weight.
 */
@Composable
fun SectionHeader(text: String) {
    Text(text, color = Cocoa, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}
