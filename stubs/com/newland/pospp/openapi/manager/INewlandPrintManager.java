/*
 * Stand-in for the Newland OpenAPI's printer manager type.
 */
package com.newland.pospp.openapi.manager;

import com.newland.pospp.openapi.model.PrinterScript;

public interface INewlandPrintManager extends ServiceManager {

    void print(PrinterScript script, INewlandPrintCallback callback);
}
