/*
 * Exposes plant, slot, settings and search data to the UI and forwards user actions to
 * PlantRepository, each action launched as a coroutine in viewModelScope. Repository flows become
 * eagerly started StateFlows, and the plant list is built from settings, so every saved settings
 * change restarts the instance query with the current season, temperature and a cloud factor.
 * Weather and location updates read settings, change some fields and save them back, which in turn
 * rebuilds the plants. init seeds data first and then either syncs with the server or, without an
 * address, refreshes the weather.
 */
package de.bellarix.pflanzenmanager.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import de.bellarix.pflanzenmanager.data.db.entities.AppSettingsEntity
import de.bellarix.pflanzenmanager.data.repository.PlantRepository
import de.bellarix.pflanzenmanager.domain.models.Orientation
import de.bellarix.pflanzenmanager.domain.models.PlantInstance
import de.bellarix.pflanzenmanager.domain.models.PlantProfile
import de.bellarix.pflanzenmanager.domain.models.PotSize
import de.bellarix.pflanzenmanager.domain.models.RoomSlot
import de.bellarix.pflanzenmanager.domain.models.Substrate
import de.bellarix.pflanzenmanager.domain.models.currentSeason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

// ─── ViewModel ────────────────────────────────────────────────────────────────
class MainViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = PlantRepository(app)

    // ── Flows → StateFlow ────────────────────────────────────────────────────

    // Settings; fehlt der Eintrag, gelten die Standardwerte
    val settings = repo.settingsFlow()
        .map { it ?: AppSettingsEntity() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppSettingsEntity())

    // Scoring reagiert auf JEDE Settings-Änderung (neues Wetter, neue Position…)
    val plants  = settings
        .flatMapLatest { s ->
            repo.instancesFlow(
                season      = currentSeason(),
                temp        = s.weatherTemp,
                cloud       = cloudFactor
            )
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val slots = repo.slotsFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * null means unknown: no sync has finished yet, or one is still running.
     */
    private val _serverOnline = MutableStateFlow<Boolean?>(null)
    val serverOnline: StateFlow<Boolean?> = _serverOnline

    private val _searchResults = MutableStateFlow<List<PlantProfile>>(emptyList())
    val searchResults: StateFlow<List<PlantProfile>> = _searchResults

    // ── Computed helpers ──────────────────────────────────────────────────────

    val cloudFactor: Float get() = when {
        // Cloud cover is mapped in steps of 25 to a light factor; for example 60 fails the first
        // two checks and gives 0.70f, and anything from 75 up gives 0.55f. The value is read from
        // settings.value at each call, so plants get the factor that holds when the instance query
        // is rebuilt.
        settings.value.weatherCloud < 25 -> 1.0f
        settings.value.weatherCloud < 50 -> 0.85f
        settings.value.weatherCloud < 75 -> 0.70f
        else                             -> 0.55f
    }

    // ── Search ────────────────────────────────────────────────────────────────

    private var searchJob: Job? = null

    fun search(q: String) = viewModelScope.launch {
        // Queries shorter than three characters clear the results without calling the repository.
        _searchResults.value = if (q.length >= 3) repo.searchProfiles(q) else emptyList()
    }.also { job ->
        // A newer query cancels the older search, so its late results can't replace newer ones.
        searchJob?.cancel(); searchJob = job
    }

    // ── Plant actions ─────────────────────────────────────────────────────────

    fun waterPlant(id: Long) = viewModelScope.launch {
        repo.waterPlant(id)
    }

    fun deleteInstance(id: Long) = viewModelScope.launch {
        repo.deleteInstance(id)
    }

    fun addPlant(
        profile: PlantProfile, slot: RoomSlot?,
        pot: PotSize?, sub: Substrate?, photoPath: String? = null
    ) = viewModelScope.launch {
        // A missing pot size or substrate falls back to MEDIUM and SOIL.
        repo.insertInstance(PlantInstance(
            profile = profile, slot = slot, potSize = pot ?: PotSize.MEDIUM, substrate = sub ?: Substrate.SOIL, photoPath = photoPath
        ))
    }

    // ── Slot actions ──────────────────────────────────────────────────────────

    fun addSlot(name: String, orientation: Orientation, dist: Float, obs: Float) =
        viewModelScope.launch {
            repo.insertSlot(RoomSlot(name = name, orientation = orientation, distanceM = dist, obstruction = obs))
        }

    fun deleteSlot(slot: RoomSlot) = viewModelScope.launch { repo.deleteSlot(slot) }

    // ── Weather ───────────────────────────────────────────────────────────────

    fun refreshWeather() = viewModelScope.launch {
        val s = repo.getSettings()
        // If the fetch yields null, settings stay unchanged; otherwise first is stored as
        // temperature and second as cloud cover, together with the fetch time.
        val weather = repo.fetchWeather(s.lat, s.lon) ?: return@launch
        // Read again after the fetch, so a place or server address saved meanwhile is kept.
        repo.saveSettings(repo.getSettings().copy(
            weatherTemp  = weather.first,
            weatherCloud = weather.second,
            weatherFetchedAt = System.currentTimeMillis()
        ))
    }

    fun geocodeAndSave(city: String, onResult: (Boolean) -> Unit) = viewModelScope.launch {
        val result = repo.geocode(city)
        if (result == null) { onResult(false); return@launch }
        val s = repo.getSettings()
        repo.saveSettings(s.copy(
            locationName = "${result.name}, ${result.country}",
            lat       = result.latitude,
            lon       = result.longitude
        ))
        // refreshWeather starts its own coroutine and is not awaited, so onResult(true) reports
        // the saved location before the weather arrives; a failed geocode reports false and saves
        // nothing.
        refreshWeather()
        onResult(true)
    }

    // ── Flask sync ────────────────────────────────────────────────────────────

    fun syncWithFlask() = viewModelScope.launch {
        // Clearing to null first lets the UI show a pending state until the sync result arrives.
        _serverOnline.value = null
        val ip = repo.getServerIp()
        _serverOnline.value = repo.syncWithFlask(ip)
    }

    fun saveServerIp(ip: String, thenSync: Boolean = true) = viewModelScope.launch {
        repo.saveServerIp(ip)
        // A blank address is still saved, but no sync is attempted and the online flag keeps its
        // value.
        if (thenSync && ip.isNotBlank()) {
            _serverOnline.value = null
            _serverOnline.value = repo.syncWithFlask(ip)
        }
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    /**
     * @param deepLinkIp Von DeepLink erkannte IP (optional, leer wenn kein Deep Link)
     */
    fun init(deepLinkIp: String = "") = viewModelScope.launch {
        // Seeding runs before the address is read, so it finishes before any sync or weather
        // refresh starts.
        repo.seedIfNeeded()

        // Deep-Link-IP gewinnt über persistierte IP
        val ip = if (deepLinkIp.isNotBlank()) {
            repo.saveServerIp(deepLinkIp)
            deepLinkIp
        } else {
            repo.getServerIp()
        }

        // Without an address the server flag stays null; with one, the weather is not refreshed
        // here.
        if (ip.isBlank()) { refreshWeather(); return@launch }

        // Sync mit Flask-DB; Ergebnis zeigt an, ob der Server erreichbar ist
        val ok = repo.syncWithFlask(ip)
        _serverOnline.value = ok
    }
}
