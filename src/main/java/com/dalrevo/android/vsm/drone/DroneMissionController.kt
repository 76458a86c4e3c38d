/*
 * Declares the drone operations the app can request: mission upload and control, home location,
 * photo, takeoff, mode switches, return home, landing, joystick moves and guided flight. Most
 * operations report their outcome through callbacks rather than a return value: a success callback
 * that takes a String and an error callback that takes a Throwable. Only pauseMission accepts null
 * for either callback. Listener registration comes in two add and remove pairs, and each remove
 * method takes the same type as its add method.
 */
package com.dalrevo.android.vsm.drone

import android.content.Intent
import com.dalrevo.android.model.dto.Joystick
import com.dalrevo.android.model.mission.GuidedTarget
import com.dalrevo.android.model.mission.HomeLocation
import com.dalrevo.android.model.mission.Mission
import com.dalrevo.common.auxiliary.RunnableWithArg
import com.dalrevo.common.auxiliary.RunnableWithArg3

interface DroneMissionController {
    var isRemoteJoystickControlEnabled: Boolean

    fun onBroadcastReceive(intent: Intent)

    fun uploadMission(
        onSucess: RunnableWithArg<String>,
        onError: RunnableWithArg<Throwable>,
        mission: Mission,
        firstWpIndex: Int?
    )

    /**
     * Unlike uploadMission, this takes an optional takeoff altitude. Both methods accept a
     * nullable waypoint index.
     */
    fun uploadLocalMission(
        onSucess: RunnableWithArg<String>,
        onError: RunnableWithArg<Throwable>,
        mission: Mission,
        takeoffAltitude: Double?,
        startWpIndex: Int?
    )

    fun tryLoadMissionState()

    fun onMissionReceived(
        onSucess: RunnableWithArg<String>,
        onError: RunnableWithArg<Throwable>,
        mission: Mission,
        firstWpIndex: Int?
    )

    fun pauseMission(onSucess: RunnableWithArg<String>?, onError: RunnableWithArg<Throwable>?)

    fun resumeMission(onSucess: RunnableWithArg<String>, onError: RunnableWithArg<Throwable>)

    fun setHomeLocation(
        onSucess: RunnableWithArg<String>,
        onError: RunnableWithArg<Throwable>,
        homeLocation: HomeLocation
    )

    /**
     * Overload that takes raw coordinates instead of a HomeLocation; either coordinate may be
     * null.
     */
    fun setHomeLocation(
        onSucess: RunnableWithArg<String>,
        onError: RunnableWithArg<Throwable>,
        lat: Double?,
        lon: Double?
    )

    fun takePhoto(onSucess: RunnableWithArg<String>, onError: RunnableWithArg<Throwable>)

    fun takeoff(onSucess: RunnableWithArg<String>, onError: RunnableWithArg<Throwable>)

    fun switchJoystickMode(onSucess: RunnableWithArg<String>, onError: RunnableWithArg<Throwable>)

    fun switchGuidedMode(onSucess: RunnableWithArg<String>, onError: RunnableWithArg<Throwable>)

    fun switchAutoMode(onSucess: RunnableWithArg<String>, onError: RunnableWithArg<Throwable>)

    fun switchManualMode(onSucess: RunnableWithArg<String>, onError: RunnableWithArg<Throwable>)

    fun goHome(onSucess: RunnableWithArg<String>, onError: RunnableWithArg<Throwable>)

    fun land(onSucess: RunnableWithArg<String>, onError: RunnableWithArg<Throwable>)

    fun move(
        onSucess: RunnableWithArg<String>,
        onError: RunnableWithArg<Throwable>,
        joystick: Joystick
    )

    fun isMissionUploadSupported(): Boolean

    fun guidedFly(
        onSucess: RunnableWithArg<String>,
        onError: RunnableWithArg<Throwable>,
        calibrationFigure: GuidedTarget
    )

    fun addOnDroneStartsMoovingToWpListener(listener: DroneMovingToWpListener)
    fun removeOnDroneStartsMoovingToWpListener(listener: DroneMovingToWpListener)

    /**
     * Takes a nullable listener with three nullable Int arguments, unlike the typed
     * DroneMovingToWpListener pair above.
     */
    fun addWpReachedListener(listener: RunnableWithArg3<Int?, Int?, Int?>?)
    fun removeWpReachedListener(listener: RunnableWithArg3<Int?, Int?, Int?>?)

    /**
     * Declared as a fun interface, so Kotlin callers can pass a lambda that receives the route id
     * and waypoint index.
     */
    fun interface DroneMovingToWpListener {
        fun onStartMovingToWp(routeId: Int, wpIndex: Int)
    }
}
