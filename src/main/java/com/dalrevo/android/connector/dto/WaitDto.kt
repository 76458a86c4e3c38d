/*
 * Action holding one optional interval value, null unless set.
 */
package com.dalrevo.android.connector.dto

data class WaitDto(
    var interval: Double? = null
) : Action
