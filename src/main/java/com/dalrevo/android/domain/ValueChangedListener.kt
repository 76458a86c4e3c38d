/*
 * Callback that receives the new value and returns nothing.
 */
package com.dalrevo.android.domain

typealias ValueChangedListener<T> = (T) -> Unit
