/*
 * Holds a three-part, non-negative version and orders versions field by field, major first.
 * isLessThan builds on compareTo's -1, 0 or 1 result, and equals and hashCode agree with it on
 * which versions are equal.
 */
package com.dalrevo.common

// Version number ordered by major, then minor, then build.
class Version @JvmOverloads constructor(val major: Int, val minor:Int, val build:Int = 0) {
    /**
     * A negative part throws IllegalArgumentException, so no instance holds one.
     */
    init {
        require(major >= 0)
        require(minor >= 0)
        require(build >= 0)
    }

    fun isLessThan(other : Version) : Boolean = compareTo(other) < 0

    /**
     * Lower fields decide only on ties: 2.0.9 against 2.1.0 returns -1 at minor, and build is
     * never checked.
     */
    fun compareTo(v: Version): Int {
        if (this.major < v.major) {
            return -1
        } else if (this.major > v.major) {
            return 1
        } else {
            if (this.minor < v.minor) {
                return -1
            } else if (this.minor > v.minor) {
                return 1
            } else {
                if (this.build < v.build) {
                    return -1
                } else if (this.build > v.build) {
                    return 1
                } else {
                    return 0
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        other is Version && other.major == major && other.minor == minor && other.build == build

    /**
     * 1.2.3 hashes to (31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int = (major * 31 + minor) * 31 + build
}
