/*
 * Common base for every body decoded from an incoming message.
 */
package com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages

interface ISkyhubMessageBody {
}
