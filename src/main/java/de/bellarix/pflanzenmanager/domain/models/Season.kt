package de.bellarix.pflanzenmanager.domain.models

import java.time.LocalDate

/**
 * light scales a window's light, evaporation the water a plant uses, both relative to summer.
 */
enum class Season(val light: Float, val evaporation: Float) {
    FRUEHLING(0.85f, 1.0f),
    SOMMER(1.0f, 1.2f),
    HERBST(0.75f, 0.9f),
    WINTER(0.6f, 0.7f)
}

/** Meteorological seasons: March–May, June–August, September–November, December–February. */
fun currentSeason(date: LocalDate = LocalDate.now()): Season = when (date.monthValue) {
    in 3..5  -> Season.FRUEHLING
    in 6..8  -> Season.SOMMER
    in 9..11 -> Season.HERBST
    else     -> Season.WINTER
}
