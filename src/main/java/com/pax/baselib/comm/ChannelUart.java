/*
 * Holds a Channel for a UART port chosen by index, where enable and disable do nothing and
 * isEnabled always reports false.
 */
package com.pax.baselib.comm;

/**
 * UART通道
 */
public class ChannelUart extends Channel {
    private int index;

    public ChannelUart(int index) {
        this.index = index;
    }

    @Override
    public void enable() throws ChannelException {

    }

    @Override
    public void disable() throws ChannelException {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
