/*
 * Renders the confirm button of the add-plant list as a lazy list item. It reads the plant, slot,
 * pot, substrate and photo values from shared MutableState holders and passes them to
 * MainViewModel.addPlant. This item never writes those states. The values used are the ones
 * present at the moment the button is pressed.
 */
package de.bellarix.pflanzenmanager.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.bellarix.pflanzenmanager.domain.models.PlantProfile
import de.bellarix.pflanzenmanager.domain.models.PotSize
import de.bellarix.pflanzenmanager.domain.models.RoomSlot
import de.bellarix.pflanzenmanager.domain.models.Substrate
import de.bellarix.pflanzenmanager.ui.theme.Forest
import de.bellarix.pflanzenmanager.ui.viewmodels.MainViewModel
import java.io.File

internal class AddPlantButtonItem(
    private val selected: MutableState<PlantProfile?>,
    private val onDone: () -> Unit,
    private val vm: MainViewModel,
    private val chosenSlot: MutableState<RoomSlot?>,
    private val pot: MutableState<PotSize?>,
    private val substrate: MutableState<Substrate?>,
    private val photoUri: MutableState<Uri?>,
    private val photoFile: File,
) {
    @Composable
    fun LazyItemScope.Content() {
        // enabled keeps the button inert until a plant is selected, so each click reaches the let
        // block, and onDone runs after addPlant returns. Slot, pot and substrate may still be null
        // and are passed on as they are. The photo is sent as photoFile's absolute path, and only
        // when photoUri holds a value; a null Uri gives photoPath = null even if photoFile exists.
        Button(
            onClick = {
                selected.value?.let { plant ->
                    vm.addPlant(
                        profile = plant,
                        slot = chosenSlot.value,
                        pot = pot.value,
                        sub = substrate.value,
                        photoPath = if (photoUri.value != null) photoFile.absolutePath else null,
                    )
                }
                onDone()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = selected.value != null,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Forest),
        ) {
            // The icon has no content description, so the Text label alone tells what the button
            // does.
            Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text("Pflanze zum Bestand hinzufügen")
            Spacer(Modifier.height(20.dp))
        }
    }
}
