/*
 * Serves DjiProductEvents to tests from two emitters. The callback built by sdkCallback raises
 * componentChanged on each component change and productDisconnected on disconnection. The
 * connected and changed events are stubs that never fire. getConnectedProduct reads the SDK
 * manager's current product, so it follows whatever product has been installed. The static stub
 * builds a dynamic proxy for host interfaces a test does not exercise.
 */
package com.dalrevo.android.vsm.dji.drone;

import com.dalrevo.android.vsm.dji.facade.DjiProductEvents;
import com.dalrevo.common.events.Event;
import com.dalrevo.common.events.EventWithArgs;

import java.lang.reflect.Proxy;

import dji.common.error.DJIError;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKInitEvent;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * The service's product events for tests behind the licence gate: the SDK callback handed to the
 * stand-in aircraft passes its component changes and disconnection on as these events.
 */
public final class TestProductEvents implements DjiProductEvents {
    private final EventWithArgs.Emitter<ComponentChangedEventArgs> componentChanged = new EventWithArgs.Emitter<>();
    private final Event.Emitter productDisconnected = new Event.Emitter();

    @Override
    public EventWithArgs<BaseProduct> getProductConnectedEvent() {
        return EventWithArgs.Companion.createStub();
    }

    @Override
    public Event getProductDisconnectedEvent() {
        return productDisconnected.getEvent();
    }

    @Override
    public EventWithArgs<BaseProduct> getProductChanged() {
        return EventWithArgs.Companion.createStub();
    }

    @Override
    public EventWithArgs<ComponentChangedEventArgs> getComponentChanged() {
        return componentChanged.getEvent();
    }

    @Override
    public BaseProduct getConnectedProduct() {
        // Read on each call, so it is null until some product has been set on the SDK manager.
        return DJISDKManager.getInstance().getProduct();
    }

    /**
     * Each call makes a new callback object, but all of them raise this instance's emitters, so
     * every callback from one instance feeds the same events.
     */
    public DJISDKManager.SDKManagerCallback sdkCallback() {
        return new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError error) {
            }

            @Override
            public void onProductDisconnect() {
                productDisconnected.invoke();
            }

            @Override
            public void onProductConnect(BaseProduct product) {
            }

            @Override
            public void onProductChanged(BaseProduct product) {
            }

            @Override
            public void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent) {
                // The key and both components are passed on unchanged inside one args object.
                componentChanged.invoke(new ComponentChangedEventArgs(key, oldComponent, newComponent));
            }

            @Override
            public void onInitProcess(DJISDKInitEvent event, int totalProcess) {
            }

            @Override
            public void onDatabaseDownloadProgress(long current, long total) {
            }
        };
    }

    /**
     * A host part outside the test's subject: false for booleans, another such part for
     * interfaces, else null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T stub(Class<T> type) {
        // Proxy.newProxyInstance accepts only interfaces, so type must be one. The handler returns
        // FALSE for boolean methods, a new nested stub for methods returning an interface, and
        // null otherwise. A nested stub is built on every call, so two calls to the same getter
        // return different objects.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType().isInterface() ? stub(method.getReturnType()) : null);
    }
}
