/*
 * Resolves string resource ids, with optional format arguments, through an Android Context to
 * implement ResourcesAccessor.
 */
package com.dalrevo.android.shared.resources

import android.content.Context
import com.dalrevo.common.ResourcesAccessor

class AndroidResourcesAccessor(val context: Context) : ResourcesAccessor {
    override fun getString(key: Int, vararg formatArgs: Any?): String {
        return context.getString(key, *formatArgs)
    }
}
