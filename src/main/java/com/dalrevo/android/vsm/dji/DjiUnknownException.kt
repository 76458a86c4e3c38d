/*
 * Fixed-message exception for DJI SDK operations that fail without a known error.
 */
package com.dalrevo.android.vsm.dji

class DjiUnknownException : Exception("DJI MSDK operation failed due to an unknown error.")
