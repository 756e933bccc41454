/*
 * Stand-in for the sytadex dual-screen library's DataBroadcastFilter: the actions a
 * DataBroadcastReceiver wants from the other screen, handed to the system as a plain array.
 */
package com.sytadex.dualscreen;

import java.util.ArrayList;
import java.util.List;

public class DataBroadcastFilter {
    private final List<String> actions = new ArrayList<String>();

    public void addAction(String action) {
        if (action != null && !actions.contains(action)) {
            actions.add(action);
        }
    }

    public String[] toArray() {
        return actions.toArray(new String[actions.size()]);
    }
}
