/*
 * Declares a lidar-control capability check with one process-wide instance, which initialize must
 * set once before getInstance is called.
 */
package com.dalrevo.android.domain

import kotlin.jvm.JvmStatic

abstract class LidarService {

    abstract fun isLidarControlSupported(): Boolean

    companion object {
        private lateinit var instance: LidarService

        @JvmStatic
        fun getInstance(): LidarService {
            // Throws UninitializedPropertyAccessException if initialize has not run.
            return instance
        }

        @JvmStatic
        fun initialize(mInstance: LidarService) {
            // A second initialize call is rejected, so the first instance stays in place.
            if (this::instance.isInitialized) {
                throw IllegalStateException("The singleton is already initialized.")
            }
            instance = mInstance
        }
    }
}
