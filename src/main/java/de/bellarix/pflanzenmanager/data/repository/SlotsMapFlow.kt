/*
 * Exposes a flow of domain room slots by collecting the stored slot flow through
 * SlotsMapCollector, giving one mapped list per upstream emission.
 */
package de.bellarix.pflanzenmanager.data.repository

import de.bellarix.pflanzenmanager.data.db.entities.RoomSlotEntity
import de.bellarix.pflanzenmanager.domain.models.RoomSlot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SlotsMapFlow(
    private val upstream: Flow<List<RoomSlotEntity>>
) : Flow<List<RoomSlot>> {
    override suspend fun collect(collector: FlowCollector<List<RoomSlot>>) {
        upstream.collect(SlotsMapCollector(collector))
    }
}
