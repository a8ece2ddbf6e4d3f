/*
 * Reply to the slot and plant add calls, with an ok flag and a nullable id.
 */
package de.bellarix.pflanzenmanager.data.repository

data class FlaskIdResponse(
    val ok: Boolean,
    val id: String? = null
)
