/*
 * Application subclass with no overrides, so default Application behaviour applies.
 */
package de.bellarix.pflanzenmanager

import android.app.Application

class PflanzenApp : Application()
