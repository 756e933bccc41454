/*
 * Stand-in for the Newland OpenAPI's cash drawer manager type.
 */
package com.newland.pospp.openapi.manager;

public interface INewlandCashDrawerManager extends ServiceManager {

    void openDrawer(INewlandOpenDrawerCallback callback);
}
