/*
 * Draws one selectable plant card in a lazy list, taking the plant from items by index. A tap
 * stores that plant in the shared selection state, clears the search query and sets showSearch to
 * false, so making a choice also ends the search.
 */
package de.bellarix.pflanzenmanager.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.bellarix.pflanzenmanager.domain.models.PlantProfile
import de.bellarix.pflanzenmanager.ui.theme.Cream

internal class AddPlantCardItem(
    private val items: List<PlantProfile>,
    private val selected: MutableState<PlantProfile?>,
    private val query: MutableState<String>,
    private val showSearch: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        // i must be a valid index into items; any other value throws.
        val plant = items[i]
        Card(
            modifier = Modifier.fillMaxWidth().clickable {
                selected.value = plant
                query.value = ""
                showSearch.value = false
            },
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Cream),
        ) { PlantCardContent(plant = plant) }
    }
}
