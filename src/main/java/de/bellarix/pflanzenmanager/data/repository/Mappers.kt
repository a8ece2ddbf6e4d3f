/*
 * Converts between stored entities and domain models, passing fields in constructor order. Enums
 * are stored as their constant names and read back with valueOf. A plant row keeps only its
 * profile key and slot id, so the caller has to supply the resolved profile and slot when mapping
 * it back.
 */
package de.bellarix.pflanzenmanager.data.repository

import de.bellarix.pflanzenmanager.data.db.entities.PlantInstanceEntity
import de.bellarix.pflanzenmanager.data.db.entities.PlantProfileEntity
import de.bellarix.pflanzenmanager.data.db.entities.RoomSlotEntity
import de.bellarix.pflanzenmanager.domain.models.Orientation
import de.bellarix.pflanzenmanager.domain.models.PlantInstance
import de.bellarix.pflanzenmanager.domain.models.PlantProfile
import de.bellarix.pflanzenmanager.domain.models.PotSize
import de.bellarix.pflanzenmanager.domain.models.RoomSlot
import de.bellarix.pflanzenmanager.domain.models.Substrate

// Entity <-> domain mappers; enums are stored by name.

fun PlantProfileEntity.toDomain() = PlantProfile(key, name, waterNeed, lightMin, lightMax, isCustom)
fun PlantProfile.toEntity() = PlantProfileEntity(key, name, waterNeed, lightMin, lightMax, isCustom)

/**
 * valueOf throws IllegalArgumentException for a stored name that is not an Orientation constant,
 * so renaming a constant breaks reading rows written before the rename.
 */
fun RoomSlotEntity.toDomain() =
    RoomSlot(id, serverId, name, Orientation.valueOf(orientation), distanceM, obstruction)
fun RoomSlot.toEntity() = RoomSlotEntity(id, serverId, name, orientation.name, distanceM, obstruction)

fun PlantInstanceEntity.toDomain(profile: PlantProfile, slot: RoomSlot?) = PlantInstance(
    id, serverId, profile, slot, PotSize.valueOf(potSize), Substrate.valueOf(substrate),
    moisture, lastWatered, intervalAdjustment, photoPath, wikiThumb
)
/**
 * Only profile.key and slot?.id are written, and a null slot stays null.
 */
fun PlantInstance.toEntity() = PlantInstanceEntity(
    id, serverId, profile.key, slot?.id, potSize.name, substrate.name,
    moisture, lastWatered, intervalAdjustment, photoPath, wikiThumb
)
