package com.sollaza.abstrct.actions;

import com.sollaza.abstrct.utils.ASC;
import com.sollaza.abstrct.utils.Exec;
import com.sollaza.abstrct.utils.Log;
import com.ibm.etools.iseries.rse.ui.actions.popupmenu.SystemAbstractPopupMenuAction;

import java.io.IOException;

/**
 * An action for all different types of objects in System i This class will launch the appropriate program in Abstract
 * for the selected object
 */
public class ActionExceptionReport extends SystemAbstractPopupMenuAction {

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {
		Exec program;
		String systemName, selectedItem;
		int counter;
		Object[] remoteObjects;

		systemName = getSystemConnection().getHostName();

		remoteObjects = getSelectedRemoteObjects();

		for (counter = 0; counter < remoteObjects.length; counter++) {
			program = new Exec(ASC.getAbstractPath() + "prtobjexcp");
			program.arg("-S", systemName);
			// The first selected object's adapter is used to read the name of every selected
			// object.
			selectedItem = getRemoteObjectName(remoteObjects[counter], getFirstSelectedRemoteObjectAdapter());

			// The whole name goes to -L, and no -N is passed.
			program.arg("-L", selectedItem);
			program.arg("-R");

			// An IOException is reported per object and does not stop the loop.
			try {
				program.run();
			} catch (IOException e) {
				String msg = "Could not run: " + program.getCommand();
				ASC.showMessage(getShell(), "Error", msg);
				Log.error(e,msg);
			}
		}
	}
}
