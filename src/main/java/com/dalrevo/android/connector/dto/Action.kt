package com.dalrevo.android.connector.dto

/**
 * One action of a route received from the station (a waypoint, takeoff, wait, speed change,
 * panorama and so on).
 */
interface Action
