/*
 * Adapts a nullable settings flow into a non-null one by collecting the upstream through
 * SettingsMapCollector, which substitutes defaults for null.
 */
package de.bellarix.pflanzenmanager.data.repository

import de.bellarix.pflanzenmanager.data.db.entities.AppSettingsEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsMapFlow(
    private val upstream: Flow<AppSettingsEntity?>
) : Flow<AppSettingsEntity> {
    override suspend fun collect(collector: FlowCollector<AppSettingsEntity>) {
        upstream.collect(SettingsMapCollector(collector))
    }
}
