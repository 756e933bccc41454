/*
 * Stand-in for the Newland OpenAPI's NewlandError: an error code from the Newland services, with an
 * optional readable reason.
 */
package com.newland.pospp.openapi.model;

import android.content.Context;

public class NewlandError {
    private final int code;
    private String reason;

    public NewlandError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason(Context context) {
        if (reason != null && reason.length() > 0) {
            return reason;
        }
        return "Newland error " + code;
    }
}
