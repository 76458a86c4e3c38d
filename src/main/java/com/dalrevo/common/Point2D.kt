/*
 * Immutable pair of x and y coordinates that share one type.
 */
package com.dalrevo.common

data class Point2D<T>(
    val x: T,
    val y: T
)
