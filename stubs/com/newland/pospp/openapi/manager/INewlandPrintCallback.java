/*
 * Stand-in for the Newland OpenAPI's INewlandPrintCallback: outcome of one print job.
 */
package com.newland.pospp.openapi.manager;

import com.newland.pospp.openapi.model.NewlandError;

public interface INewlandPrintCallback {

    void onSuccess();

    void onError(NewlandError error);
}
