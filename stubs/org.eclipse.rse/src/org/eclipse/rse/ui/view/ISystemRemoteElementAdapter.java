package org.eclipse.rse.ui.view;

/**
 * Stand-in for RSE's adapter of a remote element. The plug-in only hands it back to the popup
 * action, which reads the element's name and type from the element itself.
 */
public interface ISystemRemoteElementAdapter {
}
