/*
 * Localized exception built from a message id and format arguments, with an optional cause.
 */
package com.dalrevo.android.domain

import com.dalrevo.common.LocalizedException

class VsmException constructor(cause: Throwable? = null, messageId: Int, vararg formatArgs: Any?) :
    LocalizedException(cause, messageId, *formatArgs) {

    constructor(messageId: Int, vararg formatArgs: Any?) : this(null, messageId, *formatArgs)
}
