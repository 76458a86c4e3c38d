/*
 * Error kinds, each tied to a distinct integer code starting at one.
 */
package com.dalrevo.android.domain

enum class VsmErrorCode(val code: Int) {
    UNKNOWN(1),
    DISTANCE_LIMIT_EXCEEDED_FOR_FIGURE(2),
    DISTANCE_LIMIT_EXCEEDED_FOR_MISSION(3)
}
