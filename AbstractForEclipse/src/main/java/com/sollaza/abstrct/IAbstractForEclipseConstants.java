package com.sollaza.abstrct;

/**
 * These values are fixed key strings, not the paths themselves.
 */
public interface IAbstractForEclipseConstants {
	/**
	 * The unique id of this plugin
	 */
	public static final String pluginID = "AbstractForEclipse";

	/**
	 * Fully qualified path to abstract
	 */
	public static final String ABSTRACT_PATH = "Abstract_path";

	/**
	 * Path to the abstract library
	 */
	public static final String ABSTRACT_LIB_PATH = "Abstract_lib_path";

}
