/*
 * Orientation picker shown as a lazy list item: a read-only text field displays the current
 * Orientation name and anchors an exposed dropdown listing every Orientation constant. The
 * expanded flag lives in a shared state. The box toggles it, a dismiss clears it, and choosing an
 * option both stores the orientation and closes the menu.
 */
package de.bellarix.pflanzenmanager.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import de.bellarix.pflanzenmanager.domain.models.Orientation

internal class SlotsScreenTypeItem(
    private val orientationState: MutableState<Orientation>,
    private val expandedState: MutableState<Boolean>
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Tapping the anchor reports the new expanded value through onExpandedChange, which is
        // copied into the state that both the menu and the trailing icon read.
        ExposedDropdownMenuBox(
            expanded = expandedState.value,
            onExpandedChange = {
                expandedState.value = it
            }
        ) {
            // Read-only field that anchors the orientation dropdown
            OutlinedTextField(
                value = orientationState.value.name,
                onValueChange = {},
                modifier = Modifier.menuAnchor().fillMaxWidth(),
                readOnly = true,
                label = { Text("Orientation") },
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedState.value)
                }
            )
            ExposedDropdownMenu(
                expanded = expandedState.value,
                onDismissRequest = {
                    expandedState.value = false
                }
            ) {
                // Options follow the enum's declaration order; picking one writes it to the shared
                // state that the add button reads.
                Orientation.values().forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option.name) },
                        onClick = {
                            orientationState.value = option
                            expandedState.value = false
                        }
                    )
                }
            }
        }
    }
}
