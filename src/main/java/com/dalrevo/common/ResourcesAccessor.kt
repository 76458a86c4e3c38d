/*
 * Resolves a string resource id with format arguments into text.
 */
package com.dalrevo.common

interface ResourcesAccessor
{
    fun getString(key: Int, vararg formatArgs: Any?): String
}
