/*
 * Maps a lazy list index to the key of the item at that position.
 */
package de.bellarix.pflanzenmanager.ui.screens

class SlotsScreenItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
