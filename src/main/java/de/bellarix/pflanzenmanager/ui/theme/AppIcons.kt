/*
 * Defines two custom vector icons as top-level properties, each built on first access and then
 * reused through the lazy delegate. Both use a 24dp default size over a 24-unit viewport, so path
 * coordinates map one to one onto dp. Each draws a single black-filled path parsed from SVG path
 * syntax by addPathNodes.
 */
package de.bellarix.pflanzenmanager.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

// ── Leaf ─────────────────────────────────────────────────────────────────────

val LeafIcon: ImageVector by lazy {
    // One path string holds the whole shape; the lowercase commands in it are relative to the
    // previous point.
    ImageVector.Builder(
        name = "Leaf",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).addPath(
        pathData = addPathNodes(
            "M17 8C8 10 5.9 16.17 3.82 21.34L5.71 22l1 -2.3A4.49 4.49 0 0 0 8 20C19 20 22 3 22 3C21 5 14 5.25 9 6.25S4.85 11.86 3 14c.77 -.21 1.57 -.47 2.36 -.69C6.45 10.91 13 7 17 8z"
        ),
        fill = SolidColor(Color.Black),
    ).build()
}

// ── Camera ───────────────────────────────────────────────────────────────────

val CameraIcon: ImageVector by lazy {
    // The path data is joined from several string pieces; each piece starting with M opens a new
    // subpath within the same filled path, and the trailing spaces keep the pieces' tokens
    // separate.
    ImageVector.Builder(
        name = "Camera",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).addPath(
        pathData = addPathNodes(
            // inner lens and camera body
            "M12 15.2A3.2 3.2 0 1 1 15.2 12 3.2 3.2 0 0 1 12 15.2z " +
            "M9 2L7.17 4H4C2.9 4 2 4.9 2 6v14c0 1.1.9 2 2 2h16c1.1 0 2-.9 2-2V6" +
            "c0-1.1-.9-2-2-2h-3.17L15 2z " +
            // lens circle
            "M12 17A5 5 0 1 1 17 12 5 5 0 0 1 12 17z"
        ),
        fill = SolidColor(Color.Black),
    ).build()
}
