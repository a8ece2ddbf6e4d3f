/*
 * Shows the view model's saved slots as cards, each with a delete button, and below them a form
 * that builds a new slot from a name, an orientation picked from a dropdown, and two numeric text
 * fields. The slot list comes from the view model's flow, so the cards recompose whenever vm.slots
 * emits. The form values live in remembered state local to this composable. They are only read
 * when the add button is pressed.
 */
package de.bellarix.pflanzenmanager.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.bellarix.pflanzenmanager.domain.models.Orientation
import de.bellarix.pflanzenmanager.domain.models.currentSeason
import de.bellarix.pflanzenmanager.ui.viewmodels.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SlotsScreen(vm: MainViewModel) {
    val slots by vm.slots.collectAsState()
    // Computed on each recomposition from the current date, not from the slot, so every card shows
    // the same season.
    val season = currentSeason()
    var name by remember { mutableStateOf("") }
    var orientation by remember { mutableStateOf(Orientation.S) }
    // Distance and obstruction are held as raw strings so the user can type partial input like
    // "1." and they are parsed only when the button is pressed.
    var distance by remember { mutableStateOf("1.0") }
    var obstruction by remember { mutableStateOf("0") }
    // Drives both the dropdown menu's visibility and the trailing arrow icon.
    var expanded by remember { mutableStateOf(false) }

    Scaffold(topBar = { TopAppBar(title = { Text("Zimmerplätze & Licht") }) }) { pad ->
        LazyColumn(
            contentPadding = PaddingValues(16.dp, pad.calculateTopPadding() + 12.dp, 16.dp, 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Keying by id keeps each card tied to its slot when others are deleted; ids must be
            // unique, since the lazy list throws on duplicate keys.
            items(slots, key = { it.id }) { slot ->
                Card(Modifier.fillMaxWidth()) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1f makes the text column take all leftover width, pushing the
                        // delete button to the row's end.
                        Column(Modifier.weight(1f)) {
                            Text(slot.name, style = MaterialTheme.typography.titleMedium)
                            Text("${slot.orientation.name} · ${season.name}")
                        }
                        TextButton(onClick = { vm.deleteSlot(slot) }) { Text("Löschen") }
                    }
                }
            }

            item { Text("Neuen Platz anlegen", style = MaterialTheme.typography.titleMedium) }
            item {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            item {
                ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = { expanded = it }) {
                    // With readOnly and an ignored onValueChange, the orientation can only change
                    // through the menu entries; menuAnchor makes this field the menu's anchor and
                    // toggle target.
                    OutlinedTextField(
                        value = orientation.name,
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Ausrichtung") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
                        modifier = Modifier
                            .menuAnchor()
                            .fillMaxWidth()
                    )
                    // The menu closes when an entry is picked, the anchor toggles it, or it is
                    // dismissed.
                    ExposedDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false }) {
                        // entries lists every Orientation constant in declaration order, so the
                        // menu offers all of them.
                        Orientation.entries.forEach { o ->
                            DropdownMenuItem(
                                text = { Text(o.name) },
                                onClick = { orientation = o; expanded = false })
                        }
                    }
                }
            }
            item {
                // Any text is accepted here; a value that is not a valid float is replaced by 1
                // when adding.
                OutlinedTextField(
                    value = distance,
                    onValueChange = { distance = it },
                    label = { Text("Distanz zum Fenster (m)") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            item {
                // Like distance, this is passed on as a float without any range check, so "150"
                // becomes 150f.
                OutlinedTextField(
                    value = obstruction,
                    onValueChange = { obstruction = it },
                    label = { Text("Obstruction (%)") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            item {
                // A blank name adds nothing, but the text fields are still reset. Parsing falls
                // back on bad input: "1,5" gives null and thus 1f, while "abc" for obstruction
                // gives 0f. Orientation is not reset, so it carries over to the next entry.
                Button(onClick = {
                    if (name.isNotBlank()) vm.addSlot(
                        name,
                        orientation,
                        distance.toFloatOrNull() ?: 1f,
                        obstruction.toFloatOrNull() ?: 0f
                    )
                    name = ""; distance = "1.0"; obstruction = "0";
                }) { Text("Hinzufügen") }
            }
        }
    }
}
