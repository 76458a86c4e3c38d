/*
 * Exception that carries a resource message id and format arguments. Its message is resolved from
 * the default resources at construction, while getLocalizedMessage resolves the same id from the
 * local resources. The companion must be initialised before any instance is built.
 */
package com.dalrevo.common

open class LocalizedException : Exception
{
    private val messageId: Int
    private val formatArgs: Array<out Any?>

    constructor(messageId: Int, vararg formatArgs: Any?) : this(null, messageId, *formatArgs)

    constructor(cause: Throwable?, messageId: Int, vararg formatArgs: Any?) : super(
        getMessage(messageId, *formatArgs), cause) {
        this.messageId = messageId
        this.formatArgs = formatArgs
    }

    override fun toString(): String {
        var string: String = javaClass.name
        val message: String? = super.message
        if (message != null) string += ": $message"
        return string
    }

    override fun getLocalizedMessage(): String? {
            // If the local lookup fails for any reason, the message built at construction is
            // returned instead.
            return try {
                localResources.getString(messageId, *formatArgs)
            }
            catch (e: Throwable) {
                message
            }
        }

    companion object {

        private lateinit var defaultResources: ResourcesAccessor
        private lateinit var localResources: ResourcesAccessor
        private lateinit var log: ILog

        fun initialize(defaultResources: ResourcesAccessor, localResources: ResourcesAccessor, log: ILog)
        {
            this.defaultResources = defaultResources
            this.localResources = localResources
            this.log = log
        }

        private fun getMessage(id: Int, vararg formatArgs: Any?): String {
            val message: String
            // On failure the error is logged and a fixed generic text becomes the message.
            message = try {
                defaultResources.getString(id, *formatArgs)
            } catch (t: Throwable) {
                log.e(t, "Failed to get text for resourceId %d.", id)
                "Unknown error. See logs for details."
            }
            return message
        }
    }
}
