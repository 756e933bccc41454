/*
 * Stand-in for the Newland OpenAPI's IProvider: where a device capability is served from
 * (the service's intent action, package and class).
 */
package com.newland.pospp.openapi.model;

public interface IProvider {

    String getAction();

    String getPackageName();

    String getClassName();
}
