package de.bellarix.pflanzenmanager.domain.models

/** The 16 compass points a window can face, with German letters (O = Ost); degrees from north. */
enum class Orientation(val degrees: Float) {
    N(0f), NNO(22.5f), NO(45f), ONO(67.5f), O(90f), OSO(112.5f), SO(135f), SSO(157.5f),
    S(180f), SSW(202.5f), SW(225f), WSW(247.5f), W(270f), WNW(292.5f), NW(315f), NNW(337.5f)
}
