/*
 * Stand-in for the Newland OpenAPI's ServiceLifeObserver: when the activity (or other lifecycle
 * owner) that asked for a manager is destroyed, unbinds the services of that capability.
 */
package com.newland.pospp.openapi.manager;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.newland.pospp.openapi.model.CapabilityType;

public class ServiceLifeObserver implements LifecycleObserver {
    private final ServiceManagersHelper helper;
    private final CapabilityType capabilityType;

    public ServiceLifeObserver(ServiceManagersHelper helper, CapabilityType capabilityType) {
        this.helper = helper;
        this.capabilityType = capabilityType;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        helper.disconnectService(capabilityType);
    }
}
