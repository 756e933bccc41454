/*
 * Stand-in for the Newland OpenAPI's PrinterScript: the ordered list of commands of one print job
 * for INewlandPrintManager.print().
 */
package com.newland.pospp.openapi.model;

import java.util.ArrayList;
import java.util.List;

public class PrinterScript {
    private final List<String> commands = new ArrayList<String>();

    public void addCutPaper(int mode) {
        commands.add("CUT_PAPER " + mode);
    }
}
