package com.dalrevo.android.vsm.dji.gpr.protocol

/**
 * A Skyhub protocol version; versions compare by major, then by minor.
 */
data class Version(val major: Int, val minor: Int) : Comparable<Version> {

    /**
     * Example: 1.10 is newer than 1.9, and 2.0 newer than both.
     */
    override fun compareTo(other: Version): Int =
        compareValuesBy(this, other, Version::major, Version::minor)

    override fun toString(): String = "$major.$minor"
}
