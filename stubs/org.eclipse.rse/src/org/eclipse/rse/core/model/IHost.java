package org.eclipse.rse.core.model;

/**
 * Stand-in for RSE's IHost: one connection of the Remote Systems view, with only the members
 * that the plug-in calls.
 */
public interface IHost {

	public String getHostName();

	public String getAliasName();

	public String getSystemType();
}
