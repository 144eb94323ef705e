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
public class ActionAnalyzeFile extends SystemAbstractPopupMenuAction {

	public ActionAnalyzeFile() {
	}

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {
		// Each selected object gets a new Exec, which starts with the host argument.
		Exec program;
		String systemName, selectedItem, library, nameOnly;
		int counter;
		Object[] remoteObjects;

		systemName = getSystemConnection().getHostName();

		remoteObjects = getSelectedRemoteObjects();

		for (counter = 0; counter < remoteObjects.length; counter++) {
			program = new Exec(ASC.getAbstractPath() + "anzfile");
			program.arg("-S", systemName);
			selectedItem = remoteObjects[counter].toString();
			// Only elements 0 and 1 are read; an array shorter than two throws
			// ArrayIndexOutOfBoundsException.
			String[] libraryAndFilename = ASC.parseString(selectedItem);
			library = libraryAndFilename[0];
			nameOnly = libraryAndFilename[1];

			program.arg("-L", library);
			program.arg("-N", nameOnly);

			// A failure on one object is shown and logged, then the loop goes on with the next.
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
