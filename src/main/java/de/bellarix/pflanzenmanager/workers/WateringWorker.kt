/*
 * Runs as daily background work: it fetches weather, turns cloud cover into a factor, advances
 * every plant through the repository, then posts a reminder if any plant's moisture is at or below
 * the thirsty threshold. The companion's schedule registers this work under a unique name.
 */
package de.bellarix.pflanzenmanager.workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import de.bellarix.pflanzenmanager.data.db.AppDatabase
import de.bellarix.pflanzenmanager.data.repository.PlantRepository
import de.bellarix.pflanzenmanager.domain.models.PlantInstance
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WateringWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val repo = PlantRepository(applicationContext)
        val settings = repo.getSettings()

        // Update weather
        val weatherResult = repo.fetchWeather(settings.lat, settings.lon)
        // When the fetch returns null, the temperature and cloud cover stored in settings are used
        // instead.
        val (temp, cloud) = weatherResult ?: Pair(settings.weatherTemp, settings.weatherCloud)
        // Cloud cover maps to four bands; for example 60 falls in the third band and gives 0.70,
        // while any value of 75 or more gives 0.55.
        val cloudFactor = when {
            cloud < 25 -> 1.0f
            cloud < 50 -> 0.85f
            cloud < 75 -> 0.70f
            else -> 0.55f
        }
        repo.tickAllPlants(temp, cloudFactor)

        // Notify if any need watering
        // Runs after the tick so the moisture check sees the updated values.
        notify(applicationContext)
        Result.success()
    }

    private suspend fun notify(ctx: Context) {
        val thirsty = AppDatabase.get(ctx).plantInstanceDao()
            .allInstancesList().filter { it.moisture <= PlantInstance.THIRSTY }
        // No notification is posted when no plant is thirsty.
        if (thirsty.isEmpty()) return

        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists leaves the existing channel in place, so
        // repeating this on each run is harmless.
        val ch = NotificationChannel("giessen", "Gießerinnerung", NotificationManager.IMPORTANCE_DEFAULT)
        nm.createNotificationChannel(ch)
        val text = if (thirsty.size == 1) "Eine Pflanze muss gegossen werden."
                   else "${thirsty.size} Pflanzen müssen gegossen werden."
        val n = NotificationCompat.Builder(ctx, "giessen")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Pflanzen gießen")
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        // The fixed id 1 makes each run replace the previous reminder instead of adding another.
        nm.notify(1, n)
    }

    companion object {
        fun schedule(ctx: Context) {
            val req = PeriodicWorkRequest.Builder(WateringWorker::class.java, 1, TimeUnit.DAYS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // KEEP leaves an already scheduled daily_tick untouched, so calling schedule again
            // does not restart the one-day period.
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                "daily_tick", ExistingPeriodicWorkPolicy.KEEP, req)
        }
    }
}
