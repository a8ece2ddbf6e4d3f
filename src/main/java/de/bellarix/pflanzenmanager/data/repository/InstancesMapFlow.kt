/*
 * Wraps a flow of stored plant instance lists so that collecting it sends every upstream emission
 * through InstancesMapCollector, which yields domain instance lists.
 */
package de.bellarix.pflanzenmanager.data.repository

import de.bellarix.pflanzenmanager.data.db.entities.PlantInstanceEntity
import de.bellarix.pflanzenmanager.domain.models.PlantInstance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InstancesMapFlow(
    private val upstream: Flow<List<PlantInstanceEntity>>,
    private val repository: PlantRepository
) : Flow<List<PlantInstance>> {
    override suspend fun collect(collector: FlowCollector<List<PlantInstance>>) {
        // A new mapping collector is built for each collect call.
        upstream.collect(InstancesMapCollector(collector, repository))
    }
}
