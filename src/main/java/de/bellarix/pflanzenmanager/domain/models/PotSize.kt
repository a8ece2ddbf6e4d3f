package de.bellarix.pflanzenmanager.domain.models

/**
 * factor is relative to MEDIUM at 1.0: less soil in a small pot dries out faster.
 */
enum class PotSize(val factor: Float, val label: String) {
    SMALL(1.3f, "Klein"),
    MEDIUM(1.0f, "Mittel"),
    LARGE(0.8f, "Groß")
}
