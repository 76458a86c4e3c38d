/*
 * Wraps the DJI SDK manager so that registration callbacks and the UI-thread setting are logged at
 * debug level through Timber. registerApp hands the SDK an object that logs each event it handles
 * and then calls the caller's callback with the same arguments.
 */
package com.dalrevo.android.vsm.dji.adapters

import android.content.Context

import dji.common.error.DJIError
import dji.sdk.base.BaseComponent
import dji.sdk.base.BaseProduct
import dji.sdk.sdkmanager.DJISDKInitEvent
import dji.sdk.sdkmanager.DJISDKManager.SDKManagerCallback

import timber.log.Timber

/**
 * The constructor is private, so instances come only from wrap.
 */
class DJISDKManager private constructor(private val base: dji.sdk.sdkmanager.DJISDKManager) {

    fun registerApp(ctx: Context, cb: SDKManagerCallback) {
        // Each override below logs its arguments and then forwards them unchanged to cb, so the
        // caller sees each of these events as the SDK reports it.
        base.registerApp(ctx, object : SDKManagerCallback {
            override fun onRegister(error: DJIError?) {
                Timber.d("Called 'onRegister' {error: '%s'}.", error)

                cb.onRegister(error)
            }

            override fun onProductDisconnect() {
                Timber.d("Called 'onProductDisconnect'.")

                cb.onProductDisconnect()
            }

            override fun onProductConnect(product: BaseProduct?) {
                Timber.d("Called 'onProductConnect' {product: '%s'}.", product)

                cb.onProductConnect(product)
            }

            override fun onProductChanged(product: BaseProduct?) {
                Timber.d("Called 'onProductChanged' {product: '%s'}.", product)

                cb.onProductChanged(product)
            }

            override fun onComponentChange(
                key: BaseProduct.ComponentKey?,
                oldComponent: BaseComponent?,
                newComponent: BaseComponent?
            ) {
                Timber.d(
                    "Called 'onComponentChange' {key: '%s', oldComponent: '%s', newComponent: '%s'}.",
                    key, oldComponent, newComponent
                )

                cb.onComponentChange(key, oldComponent, newComponent)
            }

            override fun onInitProcess(event: DJISDKInitEvent?, totalProcess: Int) {
                Timber.d(
                    "Called 'onInitProcess' {event: '%s', totalProgress: '%d'}.",
                    event, totalProcess
                )

                cb.onInitProcess(event, totalProcess)
            }

            // Progress values are only logged and passed on; no ratio is computed here.
            override fun onDatabaseDownloadProgress(current: Long, total: Long) {
                Timber.d(
                    "Called 'onDatabaseDownloadProgress' {current: '%d', total: '%d'}.",
                    current, total
                )

                cb.onDatabaseDownloadProgress(current, total)
            }
        })
    }

    /**
     * Logs the flag and passes it straight to the SDK manager; it is not checked or stored here.
     */
    fun setCallbackRunInUIThread(enable: Boolean) {
        Timber.d(
            "Called 'setCallbackRunInUIThread' {enable: '%s'}",
            enable
        )

        base.setCallbackRunInUIThread(enable)
    }

    companion object {
        @JvmStatic
        fun wrap(base: dji.sdk.sdkmanager.DJISDKManager?): DJISDKManager? {
            // A null SDK manager yields null instead of a wrapper, so callers must handle a
            // missing instance.
            if (base == null) {
                return null
            }

            return DJISDKManager(base)
        }
    }
}
