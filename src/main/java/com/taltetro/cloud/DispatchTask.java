/*
 * Minimal no-argument command whose execute method runs one unit of work.
 */
package com.taltetro.cloud;

public interface DispatchTask {
	public void execute();
}
