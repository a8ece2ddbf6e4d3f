/*
 * Room database for plant instances, plant profiles, room slots and app settings, with one DAO
 * accessor per entity. Callers go through get, which lazily builds and caches a single instance
 * per process.
 */
package de.bellarix.pflanzenmanager.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import de.bellarix.pflanzenmanager.data.db.dao.PlantInstanceDao
import de.bellarix.pflanzenmanager.data.db.dao.PlantProfileDao
import de.bellarix.pflanzenmanager.data.db.dao.RoomSlotDao
import de.bellarix.pflanzenmanager.data.db.dao.SettingsDao
import de.bellarix.pflanzenmanager.data.db.entities.AppSettingsEntity
import de.bellarix.pflanzenmanager.data.db.entities.PlantInstanceEntity
import de.bellarix.pflanzenmanager.data.db.entities.PlantProfileEntity
import de.bellarix.pflanzenmanager.data.db.entities.RoomSlotEntity

@Database(
    entities = [PlantInstanceEntity::class, PlantProfileEntity::class, RoomSlotEntity::class, AppSettingsEntity::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun plantInstanceDao(): PlantInstanceDao
    abstract fun plantProfileDao(): PlantProfileDao
    abstract fun roomSlotDao(): RoomSlotDao
    abstract fun settingsDao(): SettingsDao

    companion object {
        /**
         * Volatile, so an instance written inside the lock is seen by threads doing the unlocked
         * first check in get.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        fun get(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // erneut prüfen, falls ein anderer Thread die Instanz inzwischen angelegt hat
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "pflanzen.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
