/*
 * Renders the plant dashboard. It reads the plant list and settings from MainViewModel as Compose
 * state and sorts the plants into three light-need sections by profile.lightMin. Each non-empty
 * section becomes a header followed by one PlantCard per plant. A card shows a photo or thumbnail,
 * the location with a light warning, a moisture bar, a watering forecast and a watering button.
 * Watering and deleting go back to the view model as callbacks that carry the plant id. cloudLabel
 * turns a cloud-cover percentage into a German label.
 */
package de.bellarix.pflanzenmanager.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import de.bellarix.pflanzenmanager.domain.models.PlantInstance
import de.bellarix.pflanzenmanager.domain.models.Season
import de.bellarix.pflanzenmanager.domain.models.currentSeason
import de.bellarix.pflanzenmanager.ui.theme.Cream
import de.bellarix.pflanzenmanager.ui.theme.Forest
import de.bellarix.pflanzenmanager.ui.theme.Linen
import de.bellarix.pflanzenmanager.ui.theme.LinenDark
import de.bellarix.pflanzenmanager.ui.theme.Terracotta
import de.bellarix.pflanzenmanager.ui.theme.WarmBlack
import de.bellarix.pflanzenmanager.ui.theme.WarmGray
import de.bellarix.pflanzenmanager.ui.viewmodels.MainViewModel
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(vm: MainViewModel, onAdd: () -> Unit) {
    // collectAsState recomposes the whole screen whenever the plants or settings flow emits, so
    // the sections and cards always reflect the latest list.
    val plants by vm.plants.collectAsState()
    val settings by vm.settings.collectAsState()
    // The season is read once per composition and passed to every card, so light scores and
    // forecasts in one pass all use the same season.
    val season = currentSeason()

    // The three conditions do not overlap, so a plant appears in at most one section; lightMin 7
    // goes to Viel Sonne, 6 to Halbschatten and 3 to Schatten.
    val groups = listOf(
        "Viel Sonne"   to plants.filter { it.profile.lightMin >= 7 },
        "Halbschatten" to plants.filter { it.profile.lightMin in 4..6 },
        "Schatten"     to plants.filter { it.profile.lightMin < 4 }
    )

    // Only the top inset from the scaffold padding is applied (plus 12dp); the bottom gets a fixed
    // 80dp so the last card can scroll clear of the screen edge.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { TopBarTitle(settings) },
                actions = { TopBarActions(onAdd) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Forest, titleContentColor = Color.White)
            )
        },
        containerColor = Linen
    ) { padding ->
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = padding.calculateTopPadding() + 12.dp, bottom = 80.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Empty sections are skipped entirely, so no header is ever shown without cards under
            // it.
            groups.forEach { (sectionName, sectionPlants) ->
                if (sectionPlants.isNotEmpty()) {
                    item {
                        SectionHeader(sectionName)
                    }
                    // Keying by id keeps each card's remembered state, such as a pending delete
                    // confirmation, with the right plant when the list changes; keys must be
                    // unique across the whole LazyColumn, which holds because the sections are
                    // disjoint.
                    items(sectionPlants, key = { it.id }) { plant ->
                        PlantCard(
                            plant = plant,
                            season = season,
                            temp = settings.weatherTemp,
                            cloudFactor = vm.cloudFactor,
                            onWater = { vm.waterPlant(plant.id) },
                            onDelete = { vm.deleteInstance(plant.id) }
                        )
                    }
                }
            }
            // When the list is empty every section is skipped as well, so the hint is then the
            // only item.
            if (plants.isEmpty()) {
                item { EmptyHint(onAdd) }
            }
        }
    }
}

/**
 * Shows one plant; all mutations go through onWater and onDelete, and the card itself only keeps
 * the transient delete-confirmation flag.
 */
@Composable
fun PlantCard(plant: PlantInstance, season: Season, temp: Float, cloudFactor: Float, onWater: () -> Unit, onDelete: () -> Unit) {
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // Evaluated once and reused for the accent stripe, the status text and the button colors, so
    // they always agree.
    val needsWater = plant.needsWater()
    // Order sets priority: a plant that needs water gets the red stripe even if it also has no
    // slot; orange marks a missing slot, faded green is the normal state.
    val accentColor = when {
        needsWater       -> Color(0xFFD64B3B)
        plant.slot == null -> Color(0xFFBF7A3A)
        else             -> Forest.copy(alpha = 0.4f)
    }

    Card(
        modifier  = Modifier.fillMaxWidth(),
        shape     = RoundedCornerShape(12.dp),
        colors    = CardDefaults.cardColors(containerColor = Cream),
        elevation = CardDefaults.cardElevation(1.dp)
    ) {
        // Foto oben im Header
        if (plant.photoPath != null) {
            // The own photo spans the card top at 140dp, cropped, with the top corners rounded to
            // match the card's 12dp shape.
            AsyncImage(
                model          = plant.photoPath,
                contentDescription = null,
                contentScale   = ContentScale.Crop,
                modifier       = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
            )
        }
        // The Box layers a 3dp urgency stripe under the content: matchParentSize makes it as tall
        // as the Column, and wrapContentWidth(Start) pins it to the left edge; the Column's 14dp
        // start padding keeps text clear of it.
        Box(modifier = Modifier.fillMaxWidth()) {
            // Linker Rand in Dringlichkeitsfarbe
            Box(modifier = Modifier.matchParentSize().wrapContentWidth(Alignment.Start).width(3.dp).background(accentColor))

            Column(modifier = Modifier.padding(start = 14.dp, end = 12.dp, top = 12.dp, bottom = 12.dp)) {
                // Header Row: kleines Bild + Name + Standort + Löschen
                Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                    // weight(1f) gives the name column the remaining width so the delete control
                    // stays at the end even with long names.
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f)) {
                        // The wiki thumbnail is only a fallback, so a plant never shows both its
                        // photo and a thumbnail.
                        if (plant.photoPath == null && plant.wikiThumb != null) {
                            AsyncImage(
                                model = plant.wikiThumb,
                                contentDescription = null,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp))
                            )
                            Spacer(Modifier.width(10.dp))
                        }
                        Column {
                            Text(plant.profile.name, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, color = WarmBlack)
                            val slot = plant.slot
                            if (slot != null) {
                                val score = slot.lightScore(season)
                                // Both bounds are inclusive; with lightMin 4 and lightMax 6, a
                                // score of 6.0 passes but 6.5 adds the warning sign and the amber
                                // color.
                                val lightOk = score in plant.profile.lightMin.toFloat()..plant.profile.lightMax.toFloat()
                                Text(
                                    text = "${slot.name}${if (!lightOk) " ⚠" else ""}",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = if (lightOk) WarmGray else Color(0xFFB26A00)
                                )
                            } else {
                                Text("Kein Standort", style = MaterialTheme.typography.labelSmall, color = Color(0xFFD64B3B))
                            }
                        }
                    }
                    // Deleting takes two taps: the ✕ only arms the confirmation, and onDelete runs
                    // only from the Löschen? button.
                    if (showDeleteConfirm) {
                        TextButton(
                            onClick = { onDelete(); showDeleteConfirm = false },
                            colors = ButtonDefaults.textButtonColors(contentColor = Color(0xFFD64B3B))
                        ) { Text("Löschen?", fontSize = 12.sp) }
                    } else {
                        IconButton(onClick = { showDeleteConfirm = true }, modifier = Modifier.size(28.dp)) {
                            Text("✕", color = WarmGray, fontSize = 13.sp)
                        }
                    }
                }

                // Auto-hide der Löschbestätigung
                LaunchedEffect(showDeleteConfirm) {
                    // The effect restarts whenever the flag changes; after arming, the
                    // confirmation disarms itself after 3 seconds, and confirming earlier changes
                    // the key, which cancels the pending wait.
                    if (showDeleteConfirm) { delay(3000); showDeleteConfirm = false }
                }

                Spacer(Modifier.height(10.dp))

                // Feuchtigkeitsbalken
                val moistureColor = when {
                    // Moisture is read as a 0..1 fraction, the range the progress indicator
                    // expects; 0.2 is red, 0.4 terracotta, and 0.5 or more green.
                    plant.moisture < 0.25f -> Color(0xFFD64B3B)
                    plant.moisture < 0.50f -> Terracotta
                    else                   -> Forest
                }
                LinearProgressIndicator(
                    progress = { plant.moisture },
                    modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                    color = moistureColor,
                    trackColor = LinenDark
                )
                Spacer(Modifier.height(5.dp))

                // The forecast depends on the current temperature setting, the season and the view
                // model's cloud factor.
                val daysLeft = plant.daysUntilWater(temp, season, cloudFactor)
                val statusText = buildString {
                    // toInt truncates, so a moisture of 0.376 shows as 37%.
                    append("Feuchte ${(plant.moisture * 100).toInt()}%")
                    // An urgent need replaces the forecast; 99 or more days counts as no forecast
                    // and adds nothing; daysLeft 1 reads in ~1 Tag, 3 reads in ~3 Tagen.
                    if (needsWater) append(" · Jetzt gießen!") else if (daysLeft < 99) append(" · in ~$daysLeft ${if (daysLeft == 1) "Tag" else "Tagen"} gießen")
                    // format uses the device's default locale, so the decimal separator may be a
                    // comma, e.g. 6,5/10.
                    plant.slot?.let { append("  ·  \u2600 ${"%.1f".format(it.lightScore(season))}/10") }
                }
                Text(statusText, style = MaterialTheme.typography.labelSmall, color = if (needsWater) Color(0xFFD64B3B) else WarmGray)

                Spacer(Modifier.height(10.dp))
                // The button is highlighted in Forest with white text only when the plant needs
                // water; otherwise it is muted.
                Button(
                    onClick = onWater,
                    modifier = Modifier.height(34.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(if (needsWater) Forest else LinenDark, contentColor = if (needsWater) Color.White else WarmGray),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
                ) { Text("\uD83D\uDCA7 Gegossen", fontSize = 13.sp) }
            }
        }
    }
}

/**
 * Bounds are exclusive upward: 24 gives klar, 25 and 49 give leicht bewölkt, 50 gives bewölkt; 75
 * and any larger value give bedeckt, and negative values give klar.
 */
fun cloudLabel(cloud: Int): String = when {
    cloud < 25 -> "klar"
    cloud < 50 -> "leicht bewölkt"
    cloud < 75 -> "bewölkt"
    else       -> "bedeckt"
}
