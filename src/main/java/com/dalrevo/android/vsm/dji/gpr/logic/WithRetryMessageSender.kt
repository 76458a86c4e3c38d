package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage

import timber.log.Timber

/**
 * A decorator for [OnboardMessageSender] that provides retry on failure.
 *
 * @property sender A wrapped sender.
 * @property retryCount A number of retry attempts to send a message in case of any failure.
 * @property isFatalError A predicate to determine that there is no sense to continue
 * because of fatal error.
 */
class WithRetryMessageSender(
        private val sender: OnboardMessageSender,
        private val retryCount: Int,
        private val isFatalError: (Exception) -> Boolean) : OnboardMessageSender {

    override val state get() = sender.state

    override val packageMaxSizeBytes get() = sender.packageMaxSizeBytes

    override suspend fun sendMessage(message: OnboardMessage) {
        // retryCount counts only retries, so up to retryCount + 1 attempts are made in total.
        var retry = retryCount
        while (true) {
            try {
                // Skipped on the first attempt; e.g. with retryCount 3, retries are logged as
                // attempts 1 to 3 of 3.
                if (retry < retryCount) {
                    Timber.d(
                            "Retrying to send message #%s (attempt %d from %d).",
                            message.diagnosticId,
                            retryCount - retry,
                            retryCount)
                }
                sender.sendMessage(message)
                return
            } catch (e: Exception) {
                // A fatal error is rethrown at once, without spending the remaining retries.
                if (isFatalError(e)) {
                    throw e
                }
                // Once the retries are used up, the last exception is propagated to the caller.
                if (retry == 0) {
                    throw e
                }
                retry--
            }
        }
    }
}
