/*
 * Stand-in for the Newland OpenAPI's CapabilityProviderFilter: which capability the app asks the
 * capability service for providers of.
 */
package com.newland.pospp.openapi.model;

public class CapabilityProviderFilter {
    private final CapabilityType type;

    public CapabilityProviderFilter(CapabilityType type) {
        this.type = type;
    }
}
