/*
 * Stand-in for the Landi EPT API's MasterController, which forwards device requests (customer LED,
 * printer...) to the terminal's device service. No such service exists here: no app is logged in
 * (empty default app name) and every request fails with a RequestException.
 */
package com.landicorp.android.eptapi.service;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;

public class MasterController {
    private static final MasterController instance = new MasterController();

    private MasterController() {
    }

    public static MasterController getInstance() {
        return instance;
    }

    public String getDefaultAppName() {
        return "";
    }

    public void request(String packageName, int code, Parcel data, Parcel reply) throws RequestException {
        throw new RequestException("Landi device service is not available (request " + code + ")");
    }
}
