/*
 * Stand-in for the Landi EPT API's TMS (terminal management) helper that reads the versions of the
 * terminal's system modules. This device has no Landi system modules, so no versions are found.
 */
package com.landicorp.android.eptapi.tms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TMS {

    public Map<String, String> getModulesVersion(String systemDir, List<String> moduleNames) {
        return new HashMap<String, String>();
    }
}
