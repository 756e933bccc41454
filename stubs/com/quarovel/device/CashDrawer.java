/*
 * Stand-in for the Posin (quarovel) SDK's cash drawer. No drawer is connected:
 * newInstance() fails with an IOException, as the SDK does when the device cannot be opened.
 */
package com.quarovel.device;

import java.io.IOException;

public class CashDrawer {

    private CashDrawer() {
    }

    public static CashDrawer newInstance() throws IOException {
        throw new IOException("Posin cash drawer not present");
    }

    public void kickOutPin2(int millis) throws IOException {
        throw new IOException("Posin cash drawer not present");
    }

    public void kickOutPin5(int millis) throws IOException {
        throw new IOException("Posin cash drawer not present");
    }
}
