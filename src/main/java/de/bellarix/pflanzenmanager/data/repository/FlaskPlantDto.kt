/*
 * Plant as the Flask server reports it; slot_id and wiki_thumb are nullable, and Gson maps the
 * snake_case names straight to JSON keys.
 */
package de.bellarix.pflanzenmanager.data.repository

data class FlaskPlantDto(
    val id            : String,
    val plant_key     : String,
    val plant_name    : String,
    val light_min     : Int,
    val light_max     : Int,
    val water_need    : Float,
    val slot_id       : String?,
    val pot_size      : String,
    val substrate     : String,
    val moisture      : Float,
    val last_watered  : String,
    val wiki_thumb: String?
)
