/*
 * Pairs each log level with an integer id and a display label: valueOfId scans all constants for a
 * matching id and returns null when none matches, while getLocalisedString resolves a string
 * resource named after the level and falls back to the lowercase constant name.
 */
package com.dalrevo.android.model.utils

import android.content.Context
import java.util.Locale

enum class LogLevels(val id: Int) {

    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    ASSERT(7);

    fun getLocalisedString(context: Context): String {
        val loklevelstring: Int
        // WARN builds log_level_warn; getIdentifier yields 0 if no such resource exists.
        val basic_str_id = String.format(LOCALE_STR_FORMAT, name.lowercase(Locale.ROOT))
        loklevelstring = context.resources.getIdentifier(basic_str_id, "string", context.packageName)
        return if (loklevelstring != 0) {
            context.getString(loklevelstring)
        } else name.lowercase(Locale.getDefault())
    }

    companion object {
        val visibleLevelsInGUI = arrayOf(DEBUG, INFO)
        private const val LOCALE_STR_FORMAT = "log_level_%s"

        @JvmStatic
        fun valueOfId(id: Int): LogLevels? {
            for (level in values()) {
                if (level.id == id) {
                    return level
                }
            }
            return null
        }
    }
}
