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
public class ActionFieldGroupWhereUsed extends SystemAbstractPopupMenuAction {

	public ActionFieldGroupWhereUsed() {
	}

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {
		// Same xref program as the other where-used actions; this one differs only by passing -G.
		Exec program;
		String systemName, selectedItem, library, nameOnly;
		int counter;
		Object[] remoteObjects;

		systemName = getSystemConnection().getHostName();

		remoteObjects = getSelectedRemoteObjects();

		// With an empty selection the loop body never runs and xref is not started.
		for (counter = 0; counter < remoteObjects.length; counter++) {
			program = new Exec(ASC.getAbstractPath() + "xref");
			program.arg("-S", systemName);
			selectedItem = remoteObjects[counter].toString();
			// Element 0 is the library and element 1 the name; fewer than two elements throws.
			String[] libraryAndFilename = ASC.parseString(selectedItem);
			library = libraryAndFilename[0];
			nameOnly = libraryAndFilename[1];

			program.arg("-L", library);
			program.arg("-N", nameOnly);
			program.arg("-G");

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
