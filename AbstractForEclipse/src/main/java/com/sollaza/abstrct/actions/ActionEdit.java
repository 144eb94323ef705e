package com.sollaza.abstrct.actions;

import com.ibm.etools.iseries.rse.ui.actions.popupmenu.SystemAbstractPopupMenuAction;

/**
 * An action for all different types of objects in System i This class will launch the appropriate program in Abstract
 * for the selected object
 */
public class ActionEdit extends SystemAbstractPopupMenuAction {

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {
		// The command is fixed, and nothing from the selection is passed to it.
		runCommand("RUNJVA");
	}
}
