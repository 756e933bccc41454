/*
 * Stand-in for the Posin (quarovel) SDK's receipt printer. No printer is connected:
 * newInstance() fails with an IOException, and an instance (never handed out) would
 * report itself offline.
 */
package com.quarovel.device;

import java.io.IOException;

public class Printer {

    private Printer() {
    }

    public static Printer newInstance() throws IOException {
        throw new IOException("Posin printer not present");
    }

    public boolean ready() throws IOException {
        return false;
    }

    public void print(String text) throws IOException {
        throw new IOException("Posin printer not present");
    }

    public void write(byte[] data) throws IOException {
        throw new IOException("Posin printer not present");
    }

    public void cut() throws IOException {
        throw new IOException("Posin printer not present");
    }

    public void close() {
    }
}
