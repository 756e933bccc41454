/*
 * Stand-in for the Newland OpenAPI's INewlandSupportOpenAPICallback: whether this terminal
 * supports the Newland OpenAPI.
 */
package com.newland.pospp.openapi.manager;

public interface INewlandSupportOpenAPICallback {

    void onResponse(boolean support);
}
