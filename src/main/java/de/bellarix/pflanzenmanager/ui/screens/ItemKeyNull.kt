/*
 * Key function that returns null for any item passed in.
 */
package de.bellarix.pflanzenmanager.ui.screens

internal object ItemKeyNull : Function1<Any, Any?> {
    override fun invoke(p1: Any): Any? = null
}
