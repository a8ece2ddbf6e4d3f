/*
 * Supplies the dashboard's title, add action and empty-state hint as small composables. The title
 * reads the stored location and the last fetched temperature and cloud cover from
 * AppSettingsEntity. The add action and the hint's button both call the same onAdd callback they
 * are given.
 */
package de.bellarix.pflanzenmanager.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.bellarix.pflanzenmanager.data.db.entities.AppSettingsEntity
import de.bellarix.pflanzenmanager.ui.theme.Forest
import de.bellarix.pflanzenmanager.ui.theme.WarmGray

/** Dashboard title: the stored location and its last weather. */
@Composable
fun TopBarTitle(settings: AppSettingsEntity) {
    Column {
        Text("Meine Pflanzen", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        // The temperature is printed as stored, and the cloud value is turned into text through
        // cloudLabel.
        Text(
            "${settings.locationName} · ${settings.weatherTemp}°C · ${cloudLabel(settings.weatherCloud)}",
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
fun TopBarActions(onAdd: () -> Unit) {
    IconButton(onClick = onAdd) {
        // The UI tests find and click this content description to open the add screen.
        Icon(Icons.Default.Add, contentDescription = "Pflanze hinzufügen", tint = Color.White)
    }
}

@Composable
fun EmptyHint(onAdd: () -> Unit) {
    // The top padding pushes the hint down from the bar so it does not sit at the very top of an
    // empty list.
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Noch keine Pflanzen.", color = WarmGray)
        // Uses the same callback as the top bar's add icon, so both lead to the add-plant screen.
        Button(onClick = onAdd, colors = ButtonDefaults.buttonColors(containerColor = Forest)) {
            Text("Erste Pflanze hinzufügen")
        }
    }
}
