package com.dalrevo.android.vsm.dji.adapters

/**
 * Marks a class whose name must survive code shrinking (the SDK finds callable references by
 * name).
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class KeepClassName
