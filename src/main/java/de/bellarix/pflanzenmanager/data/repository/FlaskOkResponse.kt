/*
 * Reply to the delete and water calls; moisture is nullable.
 */
package de.bellarix.pflanzenmanager.data.repository

data class FlaskOkResponse(
    val ok: Boolean,
    val moisture: Float? = null
)
