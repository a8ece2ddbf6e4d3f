/*
 * Text field bound to the shared distance string and shown as a lazy list item. Each edit is
 * written straight into the state, and the add button later parses it as a float, using 1 when
 * parsing fails.
 */
package de.bellarix.pflanzenmanager.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class SlotsScreenDistanceItem(
    private val distanceState: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        OutlinedTextField(
            value = distanceState.value,
            onValueChange = { distanceState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Distance") },
            singleLine = true
        )
    }
}
