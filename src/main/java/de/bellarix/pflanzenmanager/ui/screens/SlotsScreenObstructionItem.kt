/*
 * Single-line text field bound to the shared obstruction string inside a lazy list. Every
 * keystroke replaces the state, which the add button parses as a float, using 0 when the text is
 * not a number.
 */
package de.bellarix.pflanzenmanager.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class SlotsScreenObstructionItem(
    private val obstructionState: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        OutlinedTextField(
            value = obstructionState.value,
            onValueChange = { obstructionState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Obstruction") },
            singleLine = true
        )
    }
}
