/*
 * Maps each emitted list of stored room slots to domain slots, element by element in the same
 * order, and passes the result on; an empty list is forwarded as empty.
 */
package de.bellarix.pflanzenmanager.data.repository

import de.bellarix.pflanzenmanager.data.db.entities.RoomSlotEntity
import de.bellarix.pflanzenmanager.domain.models.RoomSlot
import kotlinx.coroutines.flow.FlowCollector

internal class SlotsMapCollector(
    private val collector: FlowCollector<List<RoomSlot>>
) : FlowCollector<List<RoomSlotEntity>> {
    override suspend fun emit(value: List<RoomSlotEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
