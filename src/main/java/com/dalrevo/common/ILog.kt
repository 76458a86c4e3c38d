/*
 * Logging sink for errors that takes a throwable and a format message.
 */
package com.dalrevo.common

interface ILog
{
    fun e(throwable: Throwable, message: String?, vararg formatArgs: Any?)
}
