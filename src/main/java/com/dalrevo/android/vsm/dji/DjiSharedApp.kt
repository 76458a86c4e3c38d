/*
 * Base application that prepares the process for the DJI SDK and sends uncaught exceptions through
 * logging before passing them to the previous handler. On attach it installs MultiDex and the
 * Helper. In onCreate it first lets the subclass update preferences, then installs the crash
 * handler, then sets up project configuration, localized exceptions and the mission logger.
 * Subclasses supply updatePrefs and may call the helpers that log device info and preferences.
 */
package com.dalrevo.android.vsm.dji

import android.content.Context

import androidx.multidex.MultiDex

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.secneo.sdk.Helper
import com.dalrevo.android.diagnostics.MissionLogger
import com.dalrevo.android.shared.app.WithMainServiceApp
import com.dalrevo.android.shared.app.WithNotificationManagerApplication
import com.dalrevo.android.shared.file.DirectoryPath
import com.dalrevo.android.shared.file.io.ExceptionWriter
import com.dalrevo.android.shared.resources.AndroidResourcesAccessor
import com.dalrevo.android.shared.utils.AndroidAppUtils
import com.dalrevo.android.shared.utils.log.TimberTreeFormatted
import com.dalrevo.android.shared.utils.log.TimberTreeToFile
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs
import com.dalrevo.android.vsm.dji.config.ProjectConfiguration
import com.dalrevo.common.ILog
import com.dalrevo.common.LocalizedException

import timber.log.Timber

import java.io.File

abstract class DjiSharedApp : WithNotificationManagerApplication(), WithMainServiceApp {

    @JvmField
    protected var logToFileTree: TimberTreeToFile? = null

    protected var exceptionHandler: Thread.UncaughtExceptionHandler? = null

    var respectRatio = false
        protected set

    @JvmField
    protected var usePayloadTestData = false

    val isUsePayloadTestData: Boolean
        get() = usePayloadTestData

    /**
     * This runs before onCreate, so both installs are done before any of this class's startup code
     * runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        Helper.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        val context = this.applicationContext;

        updatePrefs(context)

        // Logs the exception to Timber and Crashlytics and saves its stack trace to storage, then
        // hands it on.
        val handler = Thread.UncaughtExceptionHandler { thread, e ->
            Timber.e(e, "Unhandled exception.")

            FirebaseCrashlytics.getInstance().log(with(TimberTreeFormatted) { e.toStringDetailed() })
            ExceptionWriter(e).saveStackTraceToSd(context)
            // Forwards to the default handler captured below, so the usual crash handling still
            // follows the logging.
            exceptionHandler!!.uncaughtException(thread, e)
        }

        // The old default must be read before it is replaced; in the other order the handler would
        // forward to itself.
        exceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(handler)

        initializeServices()
    }

    protected abstract fun updatePrefs(context: Context);

    private fun initializeServices() {
        ProjectConfiguration.initialize(createProjectConfiguration())
        // The app's exceptions (VsmException) take their messages from the app's resources.
        val resources = AndroidResourcesAccessor(this)
        // Exception errors are logged through Timber by this ILog adapter, and the same accessor
        // fills both resource arguments.
        LocalizedException.initialize(resources, resources, object : ILog {
            override fun e(throwable: Throwable, message: String?, vararg formatArgs: Any?) {
                Timber.e(throwable, message, *formatArgs)
            }
        })
        // Each mission upload writes its route file there.
        MissionLogger.initialize(File(DirectoryPath.getNativeRoutePath(this)))
    }

    protected fun createProjectConfiguration(): ProjectConfiguration {
        return ProjectConfiguration()
    }

    protected fun logDeviceInfo() {
        Timber.i(AndroidAppUtils.generateDeviceInfo(applicationContext))
    }

    protected fun logPrefs() {
        val prefs = BaseAppPrefs(applicationContext).prefs
        val allPrefs = prefs.all
        for ((key, value) in allPrefs) {
            // Null preference values are logged as the text null.
            val value = value?.toString() ?: "null"
            Timber.i("%s = %s", key, value)
        }
    }

    override fun closeLogFile() {
        if (logToFileTree != null) {
            logToFileTree!!.stopLoggingThread()
        }
    }

    override fun onDestroyMe() {
        // Ends the whole process with exit status 0.
        System.exit(0)
    }

}
