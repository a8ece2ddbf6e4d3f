/*
 * Button that adds a slot: on click it hands the shared name and orientation states, plus the
 * distance and obstruction text parsed as floats, to MainViewModel.addSlot. It then resets the
 * text states, which the field items read back.
 */
package de.bellarix.pflanzenmanager.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import de.bellarix.pflanzenmanager.domain.models.Orientation
import de.bellarix.pflanzenmanager.ui.viewmodels.MainViewModel

internal class SlotsScreenAddItem(
    private val nameState: MutableState<String>,
    private val vm: MainViewModel,
    private val orientationState: MutableState<Orientation>,
    private val distanceState: MutableState<String>,
    private val obstructionState: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Text that fails to parse falls back to a default, e.g. distance "abc" gives 1f and
        // obstruction "" gives 0f. The button is enabled only for a non-blank name.
        Button(
            onClick = {
                vm.addSlot(
                    nameState.value,
                    orientationState.value,
                    distanceState.value.toFloatOrNull() ?: 1f,
                    obstructionState.value.toFloatOrNull() ?: 0f
                )
                // Reset the input fields; the orientation is kept
                nameState.value = ""
                distanceState.value = "1.0"
                obstructionState.value = "0"
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = nameState.value.isNotBlank()
        ) {
            Text("Add")
        }
    }
}
