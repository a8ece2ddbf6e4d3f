package de.bellarix.pflanzenmanager.ui.screens

// Default content type for list items: none
object SlotsScreenNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
