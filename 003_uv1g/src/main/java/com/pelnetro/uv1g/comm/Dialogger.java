/*
 * Declares a single sink for one-line text messages.
 */
package com.pelnetro.uv1g.comm;

public interface Dialogger {
	void println(String message);
}
