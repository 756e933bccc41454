/*
 * Abstract link that subclasses enable, disable and report as enabled.
 */
package com.pax.baselib.comm;

public abstract class Channel {
	abstract public void enable() throws ChannelException;

	abstract public void disable() throws ChannelException;

	abstract public boolean isEnabled();
}
