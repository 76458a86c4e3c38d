package com.dalrevo.android.model.network

/**
 * Holds either a success (result set, both error fields null) or a failure (result null, code and
 * description set). The constructors are private, so only the factories below can build one, and
 * the two states never mix.
 */
class NetworkResponse<T> {

    val result: T?

    val errorCode: ErrorCode?

    val errorDescriptionLocalized: String?

    /**
     * Success response
     */
    private constructor(result: T?) {
        this.result = result
        errorCode = null
        errorDescriptionLocalized = null
    }

    /**
     * Error response
     */
    private constructor(errorCode: ErrorCode, errorDescriptionLocalized: String) {
        result = null
        this.errorCode = errorCode
        this.errorDescriptionLocalized = errorDescriptionLocalized
    }

    /**
     * Only errorCode decides this. A success built with a null result still reports no errors, so
     * callers should check this flag rather than testing result for null.
     */
    val hasErrors: Boolean
        get() = errorCode != null

    enum class ErrorCode {
        UNKNOWN,
        UNAUTHORIZED,
        UPGRADE_REQUIRED,
        UCS_UNAVAILABLE,
        UCS_NOT_ACTIVATED,
        REQUEST_TIMEOUT,
        CANT_PREPARE_ELEVATION_DATA,
        TRYING_TO_DOWNLOAD_EMPTY_ROUTE,
        ROUTE_PROCESSING_FAILED
    }

    companion object {

        /**
         * Build response for success request
         *
         * @param result request result
         * @param T      result type
         * @return created response
         */
        @JvmStatic
        fun <T> createSuccess(result: T?): NetworkResponse<T> {
            return NetworkResponse(result)
        }

        /**
         * Build response for error request
         *
         * @param errorCode               error status
         * @param localizedDescription    localized error status
         * @param T                       response type
         * @return created response
         */
        @JvmStatic
        fun <T> createFailure(errorCode: ErrorCode, localizedDescription: String): NetworkResponse<T> {
            return NetworkResponse<T>(errorCode, localizedDescription)
        }
    }
}
