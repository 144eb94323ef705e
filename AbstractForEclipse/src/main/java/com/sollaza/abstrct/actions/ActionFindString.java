/*
 * For each selected remote object, builds a new fndstr command under the configured Abstract path
 * with the host name, plus the library and name that ASC.parseString takes from the object's
 * display string, and runs it. A type argument is added only for message files, and a launch
 * failure is reported and logged before the loop moves to the next object.
 */
package com.sollaza.abstrct.actions;

import com.sollaza.abstrct.utils.ASC;
import com.sollaza.abstrct.utils.Exec;
import com.sollaza.abstrct.utils.Log;
import com.ibm.etools.iseries.rse.ui.actions.popupmenu.SystemAbstractPopupMenuAction;

import java.io.IOException;

import org.eclipse.rse.ui.view.ISystemRemoteElementAdapter;

/**
 * An action for all different types of objects in System i This class will launch the appropriate program in Abstract
 * for the selected object
 */
public class ActionFindString extends SystemAbstractPopupMenuAction {

	public ActionFindString() {
	}

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {
		Exec program;
		String systemName, selectedItem, library, nameOnly;
		int counter;
		Object[] remoteObjects;
		ISystemRemoteElementAdapter[] remoteObjectFactories;

		systemName = getSystemConnection().getHostName();

		remoteObjects = getSelectedRemoteObjects();
		// Indexed in step with remoteObjects, so each object's type is read through its own
		// adapter.
		remoteObjectFactories = getSelectedRemoteObjectAdapters();

		for (counter = 0; counter < remoteObjects.length; counter++) {
			program = new Exec(ASC.getAbstractPath() + "fndstr");
			program.arg("-S", systemName);
			selectedItem = remoteObjects[counter].toString();
			String[] libraryAndFilename = ASC.parseString(selectedItem);
			library = libraryAndFilename[0];
			nameOnly = libraryAndFilename[1];

			program.arg("-L", library);
			program.arg("-N", nameOnly);

			String type = this.getRemoteObjectType(remoteObjects[counter], remoteObjectFactories[counter]);

			// Any other type runs fndstr with no -T argument.
			if (type.equalsIgnoreCase("*MSGF")) {
				program.arg("-T", type);
			}

			// Catching inside the loop lets the remaining selections still run after one fails.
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
