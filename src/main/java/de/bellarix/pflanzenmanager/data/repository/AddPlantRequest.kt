/*
 * Plant-add POST body; slot_id is nullable and wiki_thumb defaults to null.
 */
package de.bellarix.pflanzenmanager.data.repository

data class AddPlantRequest(
    val plant_key: String,
    val slot_id: String?,
    val pot_size: String,
    val substrate: String,
    val wiki_thumb: String? = null
)
