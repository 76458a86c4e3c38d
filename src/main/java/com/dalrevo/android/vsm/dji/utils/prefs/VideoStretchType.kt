/*
 * Defines three video stretch modes and maps each one to a localised title and a description from
 * the shared string resources. Both lookups read through the Context passed in, so they follow
 * that context's current locale.
 */
package com.dalrevo.android.vsm.dji.utils.prefs

import android.content.Context
import com.dalrevo.android.vsm.djishared.R

enum class VideoStretchType {
    CLIP,

    CROP,

    SCALE;


    /**
     * Returns type title.
     *
     * @param context Context of the caller.
     */
    fun getLocalisedTitle(context: Context): String {
        // The when over this enum has no else branch, so adding a constant fails to compile until
        // both lookups map it.
        val titleId = when (this) {
            CLIP -> R.string.dji_shared_pref_video_stretch_type_clip
            CROP -> R.string.dji_shared_pref_video_stretch_type_crop
            SCALE -> R.string.dji_shared_pref_video_stretch_type_scale
        }
        return context.getString(titleId)
    }

    /**
     * Returns type description.
     *
     * @param context Context of the caller.
     */
    fun getLocalisedDescription(context: Context): String {
        val descId = when (this) {
            CLIP -> R.string.dji_shared_pref_video_stretch_desc_clip
            CROP -> R.string.dji_shared_pref_video_stretch_desc_crop
            SCALE -> R.string.dji_shared_pref_video_stretch_desc_scale
        }
        return context.getString(descId)
    }
}
