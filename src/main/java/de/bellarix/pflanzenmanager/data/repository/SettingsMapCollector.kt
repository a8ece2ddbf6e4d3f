/*
 * Forwards stored app settings downstream, replacing a null emission with a default-constructed
 * AppSettingsEntity so consumers never receive null.
 */
package de.bellarix.pflanzenmanager.data.repository

import de.bellarix.pflanzenmanager.data.db.entities.AppSettingsEntity
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsMapCollector(
    private val collector: FlowCollector<AppSettingsEntity>
) : FlowCollector<AppSettingsEntity?> {
    override suspend fun emit(value: AppSettingsEntity?) {
        collector.emit(value ?: AppSettingsEntity())
    }
}
