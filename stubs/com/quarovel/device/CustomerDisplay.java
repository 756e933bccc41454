/*
 * Stand-in for the Posin (quarovel) SDK's customer (pole) display. No display is connected:
 * newInstance() fails with an IOException, so callers fall back to "no display".
 */
package com.quarovel.device;

import java.io.IOException;

public class CustomerDisplay {

    private CustomerDisplay() {
    }

    public static CustomerDisplay newInstance() throws IOException {
        throw new IOException("Posin customer display not present");
    }

    public void clear() {
    }

    public void setCursorPos(int row, int col) {
    }

    public void write(String text) {
    }
}
