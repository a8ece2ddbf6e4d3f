/*
 * Two substrate kinds, each pairing a display label with a numeric factor.
 */
package de.bellarix.pflanzenmanager.domain.models

enum class Substrate(val factor: Float, val label: String) {
    SOIL(1.0f, "Erde"),
    GRANULE(1.3f, "Pon / Lava / Seramis")
}
