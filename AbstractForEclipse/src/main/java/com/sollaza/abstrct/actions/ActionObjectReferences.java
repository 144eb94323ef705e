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
public class ActionObjectReferences extends SystemAbstractPopupMenuAction {

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {
		Exec program;
		String systemName, selectedItem, library, nameOnly, type;
		int counter;
		Object[] remoteObjects;

		systemName = getSystemConnection().getHostName();

		remoteObjects = getSelectedRemoteObjects();

		for (counter = 0; counter < remoteObjects.length; counter++) {
			program = new Exec(ASC.getAbstractPath() + "xref");
			program.arg("-S", systemName);
			selectedItem = remoteObjects[counter].toString();
			String[] libraryAndFilename = ASC.parseString(selectedItem);
			library = libraryAndFilename[0];
			nameOnly = libraryAndFilename[1];
			// Element 2 is the type, so parseString must return at least three elements.
			type = libraryAndFilename[2];

			program.arg("-L", library);
			program.arg("-N", nameOnly);
			program.arg("-T", type);
			// -R sets this apart from ActionObjectWhereUsed, which passes the same library, name
			// and type with -U.
			program.arg("-R");

			// A failure is shown and logged, and the loop continues with the next object.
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
