/*
 * Turns each emitted list of stored plant instances into domain instances, looking up each one's
 * profile and optional slot through the repository's DAOs, then sorts the result and emits it
 * downstream once per upstream list.
 */
package de.bellarix.pflanzenmanager.data.repository

import de.bellarix.pflanzenmanager.data.db.entities.PlantInstanceEntity
import de.bellarix.pflanzenmanager.domain.models.PlantInstance
import kotlinx.coroutines.flow.FlowCollector

internal class InstancesMapCollector(
    private val collector: FlowCollector<List<PlantInstance>>,
    private val repository: PlantRepository
) : FlowCollector<List<PlantInstanceEntity>> {
    override suspend fun emit(value: List<PlantInstanceEntity>) {
        // Instances whose profile cannot be resolved are dropped; highest light demand first.
        val list = value.mapNotNull { e ->
            val profile = repository.profileDao.byKey(e.profileKey)?.toDomain() ?: return@mapNotNull null
            // If slotId is null or the slot lookup finds nothing, the instance is kept with a null
            // slot instead of being dropped.
            val slot = e.slotId?.let { repository.slotDao.byId(it)?.toDomain() }
            e.toDomain(profile, slot)
        }.sortedByDescending { it.profile.lightMin }
        collector.emit(list)
    }
}
