/*
 * Stand-in for the portico RTI class org.portico.utils.SystemInformation (no registry serves it):
 * the code only takes its LOCAL instance (this machine).
 */
package org.portico.utils;

public final class SystemInformation {

	public static final SystemInformation LOCAL = new SystemInformation();

	private SystemInformation() {
	}
}
