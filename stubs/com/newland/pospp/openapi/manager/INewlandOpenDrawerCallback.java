/*
 * Stand-in for the Newland OpenAPI's INewlandOpenDrawerCallback: outcome of opening the cash drawer.
 */
package com.newland.pospp.openapi.manager;

import com.newland.pospp.openapi.model.NewlandError;

public interface INewlandOpenDrawerCallback {

    void onSuccess();

    void onError(NewlandError error);
}
