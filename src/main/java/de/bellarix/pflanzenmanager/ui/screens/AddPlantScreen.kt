/*
 * Lets the user build a new plant: typing runs vm.search and lists matching profiles, and the
 * picks for profile, slot, pot size and substrate are kept in remembered MutableStates. The same
 * state objects are handed to the card and button item classes, so a choice made in one item is
 * seen by the others and by the add button. An optional photo is taken into a file under filesDir
 * through a FileProvider URI. The URI is set before the camera starts and cleared again if no
 * picture was taken.
 */
package de.bellarix.pflanzenmanager.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import de.bellarix.pflanzenmanager.domain.models.PlantProfile
import de.bellarix.pflanzenmanager.domain.models.PotSize
import de.bellarix.pflanzenmanager.domain.models.RoomSlot
import de.bellarix.pflanzenmanager.domain.models.Substrate
import de.bellarix.pflanzenmanager.domain.models.currentSeason
import de.bellarix.pflanzenmanager.ui.theme.CameraIcon
import de.bellarix.pflanzenmanager.ui.theme.Forest
import de.bellarix.pflanzenmanager.ui.theme.WarmBlack
import de.bellarix.pflanzenmanager.ui.theme.WarmGray
import de.bellarix.pflanzenmanager.ui.viewmodels.MainViewModel
import java.io.File

/** Search result row: the profile's name, light range and daily water use. */
@Composable
fun PlantCardContent(plant: PlantProfile) {
    Column(Modifier.padding(12.dp)) {
        Text(plant.name, fontWeight = FontWeight.SemiBold, color = WarmBlack)
        // waterNeed is a share per day, shown as a percent with one decimal: 0.05 gives 5.0. The
        // formatting follows the default locale.
        Text(
            "\u2600 ${plant.lightMin}–${plant.lightMax}/10 · \uD83D\uDCA7 ${"%.1f".format(plant.waterNeed * 100)} %/Tag",
            style = MaterialTheme.typography.labelSmall, color = WarmGray
        )
    }
}

/** Slot row: name, orientation, distance and light score; slots in the plant's range are marked. */
@Composable
fun RoomSlotCardContent(light: Float, optimal: Boolean, slot: RoomSlot, isChosen: Boolean) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the name column all remaining width, which pushes the light text and the
        // check mark to the row's end.
        Column(Modifier.weight(1f)) {
            Text(slot.name, fontWeight = FontWeight.SemiBold, color = WarmBlack)
            Text("${slot.orientation.name} · ${slot.distanceM} m", style = MaterialTheme.typography.labelSmall, color = WarmGray)
        }
        Text(
            "\u2600 ${"%.1f".format(light)}/10${if (optimal) " · optimal" else ""}",
            style = MaterialTheme.typography.labelSmall, color = if (optimal) Forest else WarmGray
        )
        // Only the chosen slot gets the check mark, with a spacer in front of it.
        if (isChosen) {
            Spacer(Modifier.width(8.dp))
            Icon(Icons.Default.Check, contentDescription = "gewählt", tint = Forest)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddPlantScreen(vm: MainViewModel, onDone: () -> Unit) {
    val context = LocalContext.current
    // Plain values, not delegates: the item classes and the list counts must see the same lists.
    val results = vm.searchResults.collectAsState().value
    val slots = vm.slots.collectAsState().value
    val query = remember { mutableStateOf("") }
    // Typing sets this back to true, and the result list below is only emitted while it is true.
    val showSearch = remember { mutableStateOf(true) }
    val selected = remember { mutableStateOf<PlantProfile?>(null) }
    val chosenSlot = remember { mutableStateOf<RoomSlot?>(null) }
    // Stays null until a chip is tapped; choiceRow marks the chip that equals the held value.
    val pot = remember { mutableStateOf<PotSize?>(null) }
    val substrate = remember { mutableStateOf<Substrate?>(null) }
    val photoUri = remember { mutableStateOf<Uri?>(null) }
    // Remembered so the file name stays the same for the screen's lifetime. The name comes from
    // the time of first composition, and the button, the camera and the add button all point at
    // this one file.
    val photoFile = remember { File(context.filesDir, "plant_${System.currentTimeMillis()}.jpg") }
    // A cancelled shot leaves no photo behind.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (!taken) photoUri.value = null
    }
    // Built on each composition from the same results list whose size is passed to items below, so
    // an index never refers to a different list.
    val resultCards = AddPlantCardItem(results, selected, query, showSearch)
    // currentSeason() uses today's date, so slot light scores follow the season.
    val slotCards = RoomSlotCardItem(slots, currentSeason(), selected, chosenSlot)
    val addButton = AddPlantButtonItem(selected, onDone, vm, chosenSlot, pot, substrate, photoUri, photoFile)

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Pflanze hinzufügen") },
            navigationIcon = { IconButton(onClick = onDone) { Icon(Icons.Default.ArrowBack, "Zurück") } }
        )
    }) { pad ->
        LazyColumn(
            contentPadding = PaddingValues(16.dp, pad.calculateTopPadding() + 12.dp, 16.dp, 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                // Each change stores the text, shows the results again and searches with the whole
                // text, not just the last character.
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it; showSearch.value = true; vm.search(it) },
                    label = { Text("Pflanze suchen") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            if (showSearch.value) {
                // Keys come from each profile's key, and LazyColumn throws on duplicate keys, so
                // two results with one key would fail.
                items(results.size, ItemKeyAt({ (it as PlantProfile).key }, results), ItemContentTypeAt({ "profile" }, results)) { i ->
                    with(resultCards) { Content(i) }
                }
            }
            selected.value?.let { plant ->
                item { Text("Gewählt: ${plant.name}", fontWeight = FontWeight.SemiBold, color = Forest) }
            }
            item { SectionHeader("Standort") }
            // SlotItemKeyAt and SlotItemContentTypeAt index into the same slots list whose size is
            // given here, so i stays in range. Slot ids serve as keys.
            items(slots.size, SlotItemKeyAt({ (it as RoomSlot).id }, slots), SlotItemContentTypeAt({ "slot" }, slots)) { i ->
                with(slotCards) { Content(i) }
            }
            choiceRow("Topfgröße", PotSize.entries, pot) { it.label }
            choiceRow("Substrat", Substrate.entries, substrate) { it.label }
            item {
                // The authority must match the FileProvider declared for this package. Setting
                // photoUri before launch makes the label read as taken until the camera reports a
                // cancel.
                OutlinedButton(onClick = {
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photoFile)
                    photoUri.value = uri
                    camera.launch(uri)
                }) {
                    Icon(CameraIcon, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text(if (photoUri.value != null) "Foto aufgenommen" else "Foto aufnehmen")
                }
            }
            item { with(addButton) { Content() } }
        }
    }
}

/**
 * Adds two list items, a header and a chip row. Tapping the chip already chosen keeps it chosen,
 * so a choice can be changed but not cleared.
 */
private fun <T> LazyListScope.choiceRow(title: String, options: List<T>, choice: MutableState<T?>, label: (T) -> String) {
    item { SectionHeader(title) }
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            options.forEach { option ->
                FilterChip(
                    selected = choice.value == option,
                    onClick = { choice.value = option },
                    label = { Text(label(option)) }
                )
            }
        }
    }
}
