/*
 * Describes a named mission with its actions and route attributes.
 */
package com.dalrevo.android.connector.dto

/**
 * Not a data class, so instances compare by reference; the five trailing fields default to null.
 */
class MissionDto(
    val name: String,
    val actions: List<Action>,
    val routeAttributes: RouteAttributes,
    val altitudeOrigin: Double? = null,
    val routeId: Int? = null,
    val routeUuid: String? = null,
    val routeModificationDate: Long? = null,
    val modificationUuid: String? = null
)
