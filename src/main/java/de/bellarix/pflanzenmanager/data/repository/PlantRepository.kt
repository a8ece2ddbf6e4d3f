/*
 * Keeps the app's plant data in a local database and mirrors user changes to an optional remote
 * server whose IP is stored in the settings row. On first launch, PlantRepository seeds plant
 * profiles, room slots, plant instances and settings; after that it exposes them as Flows of
 * domain models. Every write goes to the local database first; the server call comes afterwards,
 * and any failure there is swallowed so the local change stays. syncWithFlask works the other way:
 * it replaces local slots and instances with the server's copy. tickAllPlants recomputes moisture
 * from the days since each plant was last watered.
 */
package de.bellarix.pflanzenmanager.data.repository

import android.content.Context
import de.bellarix.pflanzenmanager.data.db.AppDatabase
import de.bellarix.pflanzenmanager.data.db.entities.AppSettingsEntity
import de.bellarix.pflanzenmanager.data.db.entities.PlantInstanceEntity
import de.bellarix.pflanzenmanager.data.db.entities.PlantProfileEntity
import de.bellarix.pflanzenmanager.data.db.entities.RoomSlotEntity
import de.bellarix.pflanzenmanager.domain.models.PlantInstance
import de.bellarix.pflanzenmanager.domain.models.PlantProfile
import de.bellarix.pflanzenmanager.domain.models.RoomSlot
import de.bellarix.pflanzenmanager.domain.models.Season
import de.bellarix.pflanzenmanager.domain.models.currentSeason
import de.bellarix.pflanzenmanager.util.CsvLoader
import kotlinx.coroutines.flow.Flow
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.max

/**
 * Single entry point for plant data, holding the DAOs of the shared database returned by
 * AppDatabase.get; profileDao and slotDao are internal so other code in the module can query them
 * directly.
 */
class PlantRepository(private val context: Context) {
    private val db = AppDatabase.get(context)
    internal val profileDao = db.plantProfileDao()
    internal val slotDao = db.roomSlotDao()
    private val instDao = db.plantInstanceDao()
    private val settingsDao = db.settingsDao()

    /**
     * Seeds in two independent stages. Profiles are written only when the profile table has zero
     * rows. Slots, instances and settings are written only when no slot exists, so a database with
     * profiles but no slots still gets the demo rooms. Once both tables have rows, later calls
     * change nothing.
     */
    suspend fun seedIfNeeded() {
        if (profileDao.count() == 0) {
            // Positional arguments are key, display name, water need, and lower and upper light
            // bounds; entries ending in true set one more flag that the other entries leave at its
            // default.
            val hardcoded = listOf(
                PlantProfileEntity("kaktus",         "Kaktus",              0.015f, 8, 10),
                PlantProfileEntity("sukkulente",      "Sukkulente",          0.027f, 7, 10),
                PlantProfileEntity("aloe_vera",       "Aloe Vera",           0.02f,  7, 10),
                PlantProfileEntity("yucca",           "Yucca",               0.03f,  7, 10),
                PlantProfileEntity("elefantenfuss",   "Elefantenfuß",        0.025f, 6, 10),
                PlantProfileEntity("geldbaum",        "Geldbaum",            0.03f,  6, 10),
                PlantProfileEntity("ficus",           "Ficus",               0.08f,  5, 10),
                PlantProfileEntity("monstera",        "Monstera",            0.09f,  4, 8),
                PlantProfileEntity("pothos",          "Pothos",              0.07f,  3, 8),
                PlantProfileEntity("orchidee",        "Orchidee",            0.05f,  4, 8),
                PlantProfileEntity("zimmerlinde",     "Zimmerlinde",         0.12f,  3, 7),
                PlantProfileEntity("dracaena",        "Dracäne",             0.06f,  4, 8),
                PlantProfileEntity("philodendron",    "Philodendron",        0.10f,  3, 7),
                PlantProfileEntity("dieffenbachie",   "Dieffenbachie",       0.10f,  3, 7),
                PlantProfileEntity("areca",           "Areca-Palme",         0.12f,  5, 8),
                PlantProfileEntity("gruenlilie",      "Grünlilie",           0.09f,  3, 8),
                PlantProfileEntity("calathea",        "Calathea",            0.13f,  3, 6),
                PlantProfileEntity("zz_pflanze",      "ZZ-Pflanze",          0.03f,  2, 7),
                PlantProfileEntity("bogenhanf",       "Bogenhanf",           0.04f,  2, 8),
                PlantProfileEntity("anthurie",        "Anthurie",            0.10f,  4, 7),
                PlantProfileEntity("bromelien",       "Bromelien",           0.08f,  5, 9),
                PlantProfileEntity("strelitzie",      "Strelitzie",          0.10f,  7, 10),
                PlantProfileEntity("einblatt",        "Einblatt",            0.20f,  2, 6),
                PlantProfileEntity("efeutute",        "Efeutute",            0.08f,  2, 6),
                PlantProfileEntity("farn",            "Farn",                0.18f,  2, 5),
                PlantProfileEntity("begonie",         "Begonie",             0.12f,  4, 8),
                PlantProfileEntity("aglaonema",       "Aglaonema",           0.08f,  2, 5),
                PlantProfileEntity("zamioculcas",     "Zamioculcas",         0.03f,  2, 6),
                PlantProfileEntity("custom_fuchsia_a2fa",                           "Fuchsia",                          0.18f, 3, 5,  true),
                PlantProfileEntity("custom_wandelröschen_9148",                     "Wandelröschen",                    0.18f, 7, 10, true),
                PlantProfileEntity("custom_pilea_a007",                             "Pilea",                            0.09f, 3, 5,  true),
                PlantProfileEntity("custom_alocasia_elefantohr_a729",               "Alocasia Elefantohr",              0.18f, 5, 7,  true),
                PlantProfileEntity("custom_avoacdoe_3325",                          "Avoacdoe",                         0.18f, 8, 10, true),
                PlantProfileEntity("custom_streptokarpus_drehfrucht_kapprimel_5d96","Streptokarpus Drehfrucht Kapprimel",0.09f,4,8, true),
                PlantProfileEntity("csv_zwerg-bambus_'green'",                      "Zwerg-Bambus 'Green'",             0.18f, 4, 7)
            )
            // Profiles from CsvLoader are appended after the hardcoded list and stored in one
            // batch, so a key present in both reaches the DAO twice and the DAO's conflict
            // handling decides which one stays.
            val csvProfiles = CsvLoader.load(context).map { it.toEntity() }
            profileDao.insertAll(hardcoded + csvProfiles)
        }

        // Returning here when any slot exists keeps the demo instances and settings from being
        // added a second time.
        if (slotDao.allSlotsList().isNotEmpty()) return

        // insert returns the new row id, and the seeded instances below use it as their slotId;
        // only the three living-room ids are kept because no demo plant is placed in the other
        // rooms.
        val ws1Id = slotDao.insert(RoomSlotEntity(orientation = "SSO", name = "Wohnzimmer Fenster", distanceM = 0f))
        val ws2Id = slotDao.insert(RoomSlotEntity(orientation = "SSO", name = "Wohnzimmer Kaminsims", distanceM = 1.5f))
        val ws3Id = slotDao.insert(RoomSlotEntity(orientation = "SSO", name = "Wohnzimmer Eingang", distanceM = 3.5f))
        slotDao.insert(RoomSlotEntity(orientation = "NNW", name = "Esszimmer Fenster", distanceM = 0f))
        slotDao.insert(RoomSlotEntity(orientation = "NNW", name = "Esszimmer links", distanceM = 1f))
        slotDao.insert(RoomSlotEntity(orientation = "NNW", name = "Küche", distanceM = 0f))

        val monsteraWiki = "https://upload.wikimedia.org/wikipedia/commons/thumb/0/0c/Monstera_friedrichsthalii2.jpg/330px-Monstera_friedrichsthalii2.jpg"

        // Watering dates are ISO strings because tickAllPlants reads them back with
        // LocalDate.parse; a different format would make that parse throw.
        listOf(
            seedInst("monstera",                                            ws2Id, 0.6742f, "2026-06-22"),
            seedInst("custom_wandelröschen_9148",                           ws1Id, 0.6677f, "2026-06-24"),
            seedInst("efeutute",                                            ws3Id, 0.7104f, "2026-06-22"),
            seedInst("custom_pilea_a007",                                   ws3Id, 0.6742f, "2026-06-22"),
            seedInst("custom_alocasia_elefantohr_a729",                     ws2Id, 0.3484f, "2026-06-22"),
            seedInst("csv_spuckpalme",                                      ws2Id, 0.8190f, "2026-06-22"),
            seedInst("custom_avoacdoe_3325",                                ws1Id, 0.6677f, "2026-06-24"),
            seedInst("custom_fuchsia_a2fa",                                 ws3Id, 0.3484f, "2026-06-22"),
            seedInst("csv_zier-ananas",                                     ws1Id, 0.5765f, "2026-06-22"),
            seedInst("csv_drachenbaum",                                     ws2Id, 0.6742f, "2026-06-22"),
            seedInst("custom_streptokarpus_drehfrucht_kapprimel_5d96",      ws2Id, 0.6742f, "2026-06-22"),
            seedInst("csv_zwerg-bambus_'green'",                            ws2Id, 0.3650f, "2026-06-23", pot = "SMALL"),
            seedInst("monstera",                                            ws2Id, 0.8722f, "2026-06-24", wiki = monsteraWiki),
            seedInst("custom_alocasia_elefantohr_a729",                     ws2Id, 0.6422f, "2026-06-24", pot = "SMALL")
        ).forEach { instDao.insert(it) }

        // Only location and cached weather are set here; every other settings field keeps the
        // entity's default.
        settingsDao.save(AppSettingsEntity(
            locationName = "Den Haag, Niederlande",
            lat      = 52.07667,
            lon      = 4.29861,
            weatherTemp = 28.4f,
            weatherCloud = 0
        ))
    }

    /**
     * Builds a demo instance with id 0L, the fixed string SOIL and a trailing 1f; pot size
     * defaults to MEDIUM and the thumbnail to null unless the caller passes them.
     */
    private fun seedInst(
        key: String, slotId: Long, moist: Float, watered: String,
        pot: String = "MEDIUM", wiki: String? = null
    ) = PlantInstanceEntity(
        0L, null, key, slotId, pot, "SOIL", moist, watered, 1f,
        wikiThumb = wiki
    )

    // ── Database Sync via Flask ───────────────────────────────────────────────
    suspend fun syncWithFlask(serverIp: String): Boolean {
        // A blank IP returns false before any network or database work.
        if (serverIp.isBlank()) return false
        // Any Throwable from the network call or from a DAO ends the sync and yields false.
        return try {
            val api = flaskClient(serverIp)
            val data = api.sync()

            // Clean old data before sync
            slotDao.deleteAll()
            // Each server slot is stored with its server id in serverId, so the instance loop
            // below can translate server slot ids into local row ids.
            data.slots.forEach { s ->
                slotDao.insert(RoomSlotEntity(
                    serverId = s.id, name = s.name, distanceM = s.distance_m, obstruction = s.obstruction, orientation = s.orientation
                ))
            }

            // Ensure profiles exist
            data.plants.forEach { p ->
                profileDao.insert(PlantProfileEntity(
                    key = p.plant_key, name = p.plant_name,
                    waterNeed = p.water_need, lightMin = p.light_min, lightMax = p.light_max
                ))
            }

            // Profiles are never deleted here; each server plant re-inserts the profile for its
            // plant_key, so a key shared by several plants is written once per plant.
            instDao.deleteAll()
            // Translates the server slot id into the local row id. For example, a server slot 7
            // stored locally as row 3 gives slotId 3. A plant with no slot_id, or one whose slot
            // is missing, gets a null slot.
            data.plants.forEach { p ->
                val localSlotId = p.slot_id?.let { sid ->
                    slotDao.byServerId(sid)?.id
                }
                // No local id is passed, so the entity's default id is used and the DAO assigns
                // the row.
                instDao.insert(PlantInstanceEntity(
                    serverId    = p.id,
                    slotId      = localSlotId,
                    moisture    = p.moisture,
                    lastWatered = p.last_watered,
                    potSize     = p.pot_size,
                    wikiThumb   = p.wiki_thumb,
                    profileKey  = p.plant_key,
                    substrate   = p.substrate
                ))
            }

            // Copying the current settings keeps serverIp and every field that is not named; only
            // location and weather are replaced.
            val current = getSettings()
            settingsDao.save(current.copy(
                locationName = data.location.name,
                lat = data.location.lat,
                lon = data.location.lon,
                weatherTemp = data.weather.temp,
                weatherCloud = data.weather.cloud
            ))
            true
        } catch (_: Throwable) { false }
    }

    /**
     * With no settings row yet, this returns the serverIp of a default AppSettingsEntity.
     */
    suspend fun getServerIp() = getSettings().serverIp
    suspend fun saveServerIp(ip: String) {
        // Read-modify-write of the single settings row; surrounding whitespace is trimmed so a
        // pasted IP with spaces still passes the isNotBlank checks.
        getSettings().let {
            settingsDao.save(it.copy(serverIp = ip.trim()))
        }
    }

    /**
     * Matching is done by the DAO query; results are only mapped to domain models.
     */
    suspend fun searchProfiles(q: String): List<PlantProfile> =
        profileDao.search(q).map { it.toDomain() }

    // Slots
    fun slotsFlow(): Flow<List<RoomSlot>> = SlotsMapFlow(slotDao.allSlots())
    
    /**
     * The local id is returned whether or not the server accepts the slot. When the server returns
     * an id, the stored row is inserted again with the same id and the new serverId, which links
     * the local row to the server slot for later deletes and syncs.
     */
    suspend fun insertSlot(slot: RoomSlot): Long {
        val localId = slotDao.insert(slot.toEntity())
        val ip = getServerIp()
        if (ip.isNotBlank()) {
            try {
                val api = flaskClient(ip)
                val resp = api.addSlot(AddSlotRequest(slot.name, slot.orientation.name, slot.distanceM, slot.obstruction))
                if (resp.ok && resp.id != null) {
                    val local = slotDao.byId(localId)
                    if (local != null) slotDao.insert(local.copy(serverId = resp.id))
                }
            } catch (_: Throwable) {}
        }
        return localId
    }

    /**
     * The stored row is read before deletion so its serverId is still available for the remote
     * delete; a slot that was never pushed is removed only locally.
     */
    suspend fun deleteSlot(slot: RoomSlot) {
        val local = slotDao.byId(slot.id)
        slotDao.delete(slot.toEntity())
        val ip = getServerIp()
        if (ip.isNotBlank() && local?.serverId != null) {
            try {
                flaskClient(ip).deleteSlot(local.serverId)
            } catch (_: Throwable) {}
        }
    }

    // Instances
    fun instancesFlow(season: Season, temp: Float, cloud: Float): Flow<List<PlantInstance>> =
        InstancesMapFlow(instDao.allInstances(), this)

    /**
     * The local id is returned even if the server call fails. The slot's server id is looked up
     * from the local slot row, and a slot without one is sent as null. A successful reply rewrites
     * the local row with localId and the returned serverId.
     */
    suspend fun insertInstance(inst: PlantInstance): Long {
        val localId = instDao.insert(inst.toEntity())
        val ip = getServerIp()
        if (ip.isNotBlank()) {
            try {
                val serverSlotId = inst.slot?.let { slotDao.byId(it.id)?.serverId }
                val api = flaskClient(ip)
                val resp = api.addPlant(AddPlantRequest(
                    plant_key = inst.profile.key,
                    slot_id   = serverSlotId,
                    pot_size  = inst.potSize.name,
                    substrate = inst.substrate.name,
                    wiki_thumb= inst.wikiThumb
                ))
                if (resp.ok && resp.id != null) {
                    instDao.update(inst.toEntity().copy(id = localId, serverId = resp.id))
                }
            } catch (_: Throwable) {}
        }
        return localId
    }

    /**
     * Looks the plant up by scanning all instances, and an unknown id returns without doing
     * anything. Moisture is reset to 1f and lastWatered to today's ISO date, which tickAllPlants
     * then counts as day zero.
     */
    suspend fun waterPlant(id: Long) {
        val local = instDao.allInstancesList().find { it.id == id } ?: return
        val today = LocalDate.now().toString()
        instDao.update(local.copy(
            moisture = 1f,
            lastWatered = today
        ))
        val ip = getServerIp()
        if (ip.isNotBlank() && local.serverId != null) {
            try {
                flaskClient(ip).water(local.serverId)
            } catch (_: Throwable) {}
        }
    }
    
    /**
     * The instance is fetched before deletion so its serverId is still known afterwards; an
     * unknown id still runs deleteById and makes no server call.
     */
    suspend fun deleteInstance(id: Long) {
        val inst = instDao.allInstancesList().find { it.id == id }
        instDao.deleteById(id)
        val ip = getServerIp()
        if (ip.isNotBlank() && inst?.serverId != null) {
            try {
                flaskClient(ip).deletePlant(inst.serverId)
            } catch (_: Throwable) {}
        }
    }

    /**
     * Instances whose profileKey has no stored profile are skipped. A missing or unknown slot
     * becomes null in the domain model, and dailyEvaporation gets the same temperature, season and
     * cloud factor for every plant in this run.
     */
    suspend fun tickAllPlants(temp: Float, cloudFactor: Float) {
        val season = currentSeason()
        val today = LocalDate.now()
        instDao.allInstancesList().forEach { e ->
            val profile = profileDao.byKey(e.profileKey)?.toDomain() ?: return@forEach
            val slot    = e.slotId?.let { slotDao.byId(it)?.toDomain() }
            val inst    = e.toDomain(profile, slot)
            val last    = LocalDate.parse(e.lastWatered)
            // A lastWatered date after today gives a negative day count, which coerceAtLeast turns
            // into 0.
            val daysGone = ChronoUnit.DAYS.between(last, today).coerceAtLeast(0)
            // Plants watered today keep their stored moisture instead of being reset to the full
            // value.
            if (daysGone == 0L) return@forEach
            // Moisture is worked out from the full 1f that watering leaves, so a daily run counts
            // each day since watering once. Evaporation is subtracted once per elapsed day and
            // clamped at 0 after each step. For example, 0.4 per day over 3 days gives 0.6, then
            // 0.2, then 0.0.
            var moist = 1f
            repeat(daysGone.toInt()) {
                moist = max(0f, moist - inst.dailyEvaporation(temp, season, cloudFactor))
            }
            instDao.update(e.copy(moisture = moist))
        }
    }

    // Settings
    fun settingsFlow(): Flow<AppSettingsEntity> = SettingsMapFlow(settingsDao.settings())
    /**
     * With no settings row, a default entity is returned without being saved; the first save call
     * then creates the row.
     */
    suspend fun getSettings() = settingsDao.get() ?: AppSettingsEntity()
    suspend fun saveSettings(s: AppSettingsEntity) {
        settingsDao.save(s)
    }

    // Geocoding
    suspend fun geocode(city: String): GeoPlace? = try {
        // Takes the first geocoding match; a null result list, an empty list or any exception
        // gives null.
        ApiClient.geo.search(city).results?.firstOrNull()
    } catch (_: Throwable) { null }

    suspend fun fetchWeather(lat: Double, lon: Double): Pair<Float, Int>? = try {
        // The pair is the current temperature and cloud cover; any failure, including a malformed
        // response, gives null instead of throwing.
        val r = ApiClient.weather.current(lat, lon)
        Pair(r.current.temp, r.current.cloudCover)
    } catch (_: Throwable) { null }
}
