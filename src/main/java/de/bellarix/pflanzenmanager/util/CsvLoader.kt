/*
 * Reads the bundled semicolon-separated plant table into PlantProfile objects, translating German
 * light and watering descriptions through two exact-match lookup tables. load skips the header row
 * and short rows, and unknown descriptions fall back to fixed defaults rather than failing.
 */
package de.bellarix.pflanzenmanager.util

import android.content.Context
import de.bellarix.pflanzenmanager.R
import de.bellarix.pflanzenmanager.domain.models.PlantProfile

object CsvLoader {

    /**
     * Maps the trimmed light text to a pair with first ≤ second, both within 2..10; matching is
     * case-sensitive, so any spelling variant falls to the default.
     */
    private val SONNE = mapOf(
        "Vollsonnig" to (9 to 10),
        "Vollsonnig bis Hell" to (8 to 10),
        "Sonnig" to (8 to 10),
        "Sonnig bis Hell" to (7 to 10),
        "Hell bis Sonnig" to (7 to 10),
        "Sonnig bis Halbschattig" to (5 to 10),
        "Sonnig bis Schattig" to (2 to 10),
        "Sonnig bis Schattig (sehr tolerant)" to (2 to 10),
        "Hell" to (6 to 9),
        "Hell (braucht mehr Licht)" to (6 to 9),
        "Hell (braucht viel Licht)" to (6 to 9),
        "Hell und luftig" to (6 to 9),
        "Hell (braucht viel Licht, keine pralle Sonne)" to (6 to 8),
        "Hell (indirekt)" to (5 to 8),
        "Hell (indirektes Licht)" to (5 to 8),
        "Hell (indirektes Sonnenlicht)" to (5 to 8),
        "Hell (keine direkte Sonne)" to (5 to 8),
        "Hell (keine pralle Mittagssonne)" to (5 to 8),
        "Hell (keine pralle Sonne)" to (5 to 8),
        "Hell (kühl im Winter)" to (5 to 8),
        "Hell (kühl)" to (5 to 8),
        "Hell bis Halbschattig" to (4 to 8),
        "Hell bis Halbschattig (keine pralle Sonne)" to (4 to 7),
        "Hell bis Halbschattig (kühl)" to (4 to 7),
        "Hell bis Schattig" to (3 to 8),
        "Halbschattig bis Hell" to (4 to 7),
        "Halbschattig" to (3 to 6),
        "Halbschattig (hohe Luftfeuchtigkeit)" to (3 to 6),
        "Halbschattig bis Schattig" to (2 to 5),
    )

    /**
     * Maps the trimmed watering text to a float between 0.015 and 0.25, passed as PlantProfile's
     * third argument.
     */
    private val WASSER = mapOf(
        "Sehr hoch" to 0.25f,
        "Sehr hoch (nass)" to 0.25f,
        "Hoch (immer feucht)" to 0.22f,
        "Hoch" to 0.18f,
        "Hoch (Regenwasser)" to 0.18f,
        "Hoch (feucht halten)" to 0.18f,
        "Hoch (Sprühen/Tauchen)" to 0.16f,
        "Mäßig bis Hoch" to 0.13f,
        "Mäßig" to 0.09f,
        "Mäßig (Sprühen)" to 0.08f,
        "Mäßig (Tauchbad)" to 0.07f,
        "Mäßig (auch in den Trichter)" to 0.09f,
        "Mäßig (in Trichter)" to 0.09f,
        "Wenig bis Mäßig" to 0.05f,
        "Wenig" to 0.027f,
        "Wenig (Sprühen)" to 0.027f,
        "Sehr wenig" to 0.015f,
    )

    fun load(context: Context): List<PlantProfile> {
        // All lines are read into memory at once; drop(1) discards the header row.
        return context.resources.openRawResource(R.raw.pflanzen)
            .bufferedReader()
            .readLines()
            .drop(1)
            .mapNotNull { line ->
                val parts = line.split(";")
                // Index 4 is the highest field read, so rows with fewer fields, including blank
                // lines, are dropped instead of throwing.
                if (parts.size < 5) return@mapNotNull null
                val name = parts[1].trim()
                // Column 4 holds the light text; an unmatched value gives (4 to 8).
                val sonne = SONNE[parts[4].trim()] ?: (4 to 8)
                // Column 3 holds the watering text; an unmatched value gives 0.09, the same as
                // "Mäßig".
                val wasser = WASSER[parts[3].trim()] ?: 0.09f
                // take(40) limits only the slug, so keys reach at most 44 characters; for example
                // "Aloe Vera (Echte)" becomes "csv_aloe_vera_echte", and names differing only in
                // case or brackets yield the same key.
                val key = "csv_" + name.lowercase()
                    .replace(" ", "_").replace("(", "").replace(")", "")
                    .replace("/", "_").take(40)
                PlantProfile(key, name, wasser, sonne.first, sonne.second)
            }
    }
}
