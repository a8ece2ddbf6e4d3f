/*
 * Maps a lazy list index to its item's content type through the given lambda.
 */
package de.bellarix.pflanzenmanager.ui.screens

class SlotsScreenItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
