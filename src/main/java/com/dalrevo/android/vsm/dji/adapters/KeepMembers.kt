package com.dalrevo.android.vsm.dji.adapters

/**
 * Marks a class whose members must survive code shrinking.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class KeepMembers
