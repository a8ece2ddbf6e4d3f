/*
 * Draws one room slot card in a lazy list. The card is coloured by whether the slot's light score
 * for the given season falls within the selected plant's light range, and by whether it is the
 * chosen slot. Tapping a card writes that slot into the shared chosenSlot state.
 */
package de.bellarix.pflanzenmanager.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.bellarix.pflanzenmanager.domain.models.PlantProfile
import de.bellarix.pflanzenmanager.domain.models.RoomSlot
import de.bellarix.pflanzenmanager.domain.models.Season
import de.bellarix.pflanzenmanager.ui.theme.Cream
import de.bellarix.pflanzenmanager.ui.theme.Forest
import de.bellarix.pflanzenmanager.ui.theme.ForestLight

internal class RoomSlotCardItem(
    private val items: List<RoomSlot>,
    private val season: Season,
    private val selected: MutableState<PlantProfile?>,
    private val chosenSlot: MutableState<RoomSlot?>,
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        val slot = items[i]
        val light = slot.lightScore(season)
        // With no plant selected, the range falls back to 0..10, and both ends are inclusive. For
        // example, light 7 with lightMin 4 and lightMax 8 is optimal, and light 9 is not.
        val optimal = light >= (selected.value?.lightMin
            ?: 0) && light <= (selected.value?.lightMax ?: 10)
        // Slots are matched by id, not by object identity.
        val isChosen = chosenSlot.value?.id == slot.id
        Card(
            modifier = Modifier.fillMaxWidth().clickable { chosenSlot.value = slot },
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = when {
                    // The order of these checks matters. A chosen optimal slot is tinted, and a
                    // non-optimal slot gets the warm colour whether it is chosen or not. The
                    // chosen border is added separately.
                    isChosen && optimal -> ForestLight.copy(alpha = 0.4f)
                    !optimal -> Color(0xFFFFF4EB)
                    else -> Cream
                },
            ),
            border = if (isChosen) BorderStroke(2.dp, Forest) else null,
        ) { RoomSlotCardContent(light, optimal, slot, isChosen) }
    }
}
