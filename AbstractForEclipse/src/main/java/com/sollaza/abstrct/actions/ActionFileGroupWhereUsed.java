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
public class ActionFileGroupWhereUsed extends SystemAbstractPopupMenuAction {

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {
		Exec program;
		String systemName, selectedItem, library, nameOnly;
		int counter;
		Object[] remoteObjects;

		systemName = getSystemConnection().getHostName();

		remoteObjects = getSelectedRemoteObjects();

		for (counter = 0; counter < remoteObjects.length; counter++) {
			program = new Exec(ASC.getAbstractPath() + "xref");
			program.arg("-S", systemName);
			selectedItem = remoteObjects[counter].toString();
			// Needs at least two parsed elements, library then name.
			String[] libraryAndFilename = ASC.parseString(selectedItem);
			library = libraryAndFilename[0];
			nameOnly = libraryAndFilename[1];

			program.arg("-L", library);
			program.arg("-N", nameOnly);
			// -F is the only argument that sets this apart from the other xref actions.
			program.arg("-F");

			// A failed start is shown to the user and logged, and the next object is still tried.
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
