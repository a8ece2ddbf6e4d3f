/*
 * Maps an index to the content type of the item stored there.
 */
package de.bellarix.pflanzenmanager.ui.screens

internal class SlotItemContentTypeAt(
    private val contentType: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = contentType.invoke(items[i])
}
