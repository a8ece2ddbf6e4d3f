/*
 * Maps a list index to the key of the item at that index.
 */
package de.bellarix.pflanzenmanager.ui.screens

internal class ItemKeyAt(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key.invoke(items[i])
}
