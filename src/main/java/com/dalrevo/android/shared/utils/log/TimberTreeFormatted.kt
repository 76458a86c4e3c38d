package com.dalrevo.android.shared.utils.log

import android.util.Log

import com.dalrevo.common.diagnostics.getEntryPoint

import java.io.PrintWriter
import java.io.StringWriter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.IdentityHashMap
import java.util.Locale
import java.util.TimeZone

import timber.log.Timber

abstract class TimberTreeFormatted @JvmOverloads constructor(
    val logLevel: Int,
    val dateFormat: DateFormat = DEFAULT_DATE_FORMAT)
    : Timber.DebugTree()
{
    companion object {
        /**
         * SimpleDateFormat is not thread-safe, and this default is shared by every tree that does
         * not pass its own format; concurrent log calls can race on it.
         */
        private val DEFAULT_DATE_FORMAT: SimpleDateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
            .apply {
                // Timestamps are in GMT, not device local time, so entries compare across devices.
                timeZone = TimeZone.getTimeZone("gmt")
            }

        private const val CAUSE_CAPTION = "Caused by: "
        private const val SUPPRESSED_CAPTION = "Suppressed: "



        /* Methods to obtain detailed stack trace */

        /**
         * Creates a detailed string description of this [Throwable].
         */
        fun Throwable.toStringDetailed(): String {
            StringWriter(256).use { stringWriter ->
                PrintWriter(stringWriter, false).use { pw ->
                    printDetails(pw)
                    pw.flush()
                    return stringWriter.toString()
                }
            }
        }

        /*
         * Copy of [Throwable.printStackTrace] with inserted entry point info extracted from the exception
         */
        fun Throwable.printDetails(s: PrintWriter) {
            // Guard against malicious overrides of Throwable.equals by
            // using a Set with identity equality semantics.
            val dejaVu: MutableSet<Throwable> =
                Collections.newSetFromMap(IdentityHashMap())
            dejaVu.add(this)

            // Print our stack trace
            s.println(this)
            // The entry point, when present, is printed between the exception line and its frames;
            // print adds no newline, so any line break must come from the entry point text.
            getEntryPoint()?.let { s.print(it) }
            s.println("Stack trace:")
            val trace = stackTrace
            for (traceElement in trace) s.println("\tat $traceElement")

            // Print suppressed exceptions
            for (se in suppressed) s.printEnclosedStackTrace(se, trace, SUPPRESSED_CAPTION, "\t", dejaVu)

            // Print cause, if any
            cause?.let { s.printEnclosedStackTrace(it, trace, CAUSE_CAPTION, "", dejaVu) }
        }

        private fun PrintWriter.printEnclosedStackTrace(
            exception: Throwable,
            enclosingTrace: Array<StackTraceElement?>,
            caption: String,
            prefix: String,
            dejaVu: MutableSet<Throwable>
        ) {
            // The identity set stops cause or suppressed cycles from recursing forever; a repeated
            // throwable is printed once as a circular reference.
            if (dejaVu.contains(exception)) {
                println("$prefix$caption[CIRCULAR REFERENCE: $exception]")
            } else {
                dejaVu.add(exception)
                // Compute number of frames in common between this and enclosing trace
                val trace = exception.stackTrace
                var m = trace.size - 1
                var n = enclosingTrace.size - 1
                // Walks both traces from the outermost frame inward while frames match. For
                // example, a 10-frame cause inside an 8-frame trace sharing the last 6 frames
                // leaves m = 3.
                while (m >= 0 && n >= 0 && trace[m] == enclosingTrace[n]) {
                    m--
                    n--
                }
                // With m = 3 and 10 frames, 6 frames are common and are summarised as "... 6 more"
                // rather than printed.
                val framesInCommon = trace.size - 1 - m

                // Print our stack trace
                println(prefix + caption + exception)

                // Print the filtered stack trace
                for (i in 0..m) println(prefix + "\tat " + trace[i])
                if (framesInCommon != 0) println(prefix + "\t... $framesInCommon more")

                // Print suppressed exceptions, if any
                for (se in exception.suppressed) printEnclosedStackTrace(
                    se,
                    trace,
                    SUPPRESSED_CAPTION,
                    "$prefix\t",
                    dejaVu
                )

                // Print cause, if any
                exception.cause?.let {
                    // A cause keeps the caller's prefix while suppressed exceptions get one more
                    // tab, so causes line up with their enclosing exception.
                    printEnclosedStackTrace(
                        it,
                        trace,
                        CAUSE_CAPTION,
                        prefix,
                        dejaVu
                    )
                }
            }
        }
    }

    /**
     * Timber override to provide detailed stack trace information
     */
    fun getStackTraceString(t: Throwable): String = t.toStringDetailed()

    /**
     * Intercept all messages according to the log level
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Relies on Android priorities rising with severity, VERBOSE lowest and ASSERT highest;
        // the throwable is not used here because Timber has already appended its trace to the
        // message.
        if (priority >= logLevel) {
            write(buildLogEntry(priority, tag, message, Date()), priority)
        }
    }

    private fun buildLogEntry(priority: Int, tag: String?, message: String, timestamp: Date): String {
        // A null tag is printed as the text "null".
        return "%s %s/%s : %s".format(
            dateFormat.format(timestamp), getPriorityString(priority), tag, message)
    }

    private fun getPriorityString(priority: Int): String {
        return when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "ASSERT"
            else -> ""
        }
    }

    /**
     * Receives each fully formatted entry that passed the level filter, together with its
     * priority.
     */
    abstract fun write(logEntry: String, priority: Int)
}
