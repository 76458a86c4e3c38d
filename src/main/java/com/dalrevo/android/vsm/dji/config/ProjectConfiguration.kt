package com.dalrevo.android.vsm.dji.config

import com.dalrevo.android.vsm.dji.utils.prefs.VideoStretchType

/**
 * Build-wide defaults of this app flavour. The application installs one instance at start;
 * a flavour changes a default by installing a subclass.
 */
open class ProjectConfiguration {

    /**
     * Video stretch mode used until the user picks one.
     */
    open val defaultVideoStretchType: VideoStretchType
        get() = VideoStretchType.SCALE

    /**
     * When true, the mission upload report leaves out the warning about waypoints with more actions
     * than the aircraft takes.
     */
    open fun hideTooManyActionsWarning(): Boolean = false

    companion object {
        /**
         * Stays null until initialize runs, and instance throws until then.
         */
        private var configuration: ProjectConfiguration? = null

        @JvmStatic
        fun initialize(configuration: ProjectConfiguration) {
            // A later call replaces the configuration installed earlier.
            this.configuration = configuration
        }

        /**
         * The installed configuration; throws if the application has not installed one yet.
         */
        val instance: ProjectConfiguration
            get() = configuration ?: throw IllegalStateException("ProjectConfiguration is not initialized.")
    }
}
