/*
 * Maps an index to the key of the item stored there.
 */
package de.bellarix.pflanzenmanager.ui.screens

internal class SlotItemKeyAt(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key.invoke(items[i])
}
