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
public class ActionObjectWhereUsed extends SystemAbstractPopupMenuAction {

	public ActionObjectWhereUsed() {
	}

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
			// Reads three parsed elements; a shorter array throws ArrayIndexOutOfBoundsException.
			type = libraryAndFilename[2];

			program.arg("-L", library);
			program.arg("-N", nameOnly);
			program.arg("-T", type);
			// -U sets this apart from ActionObjectReferences, which passes the same library, name
			// and type with -R.
			program.arg("-U");

			// An IOException for one object is reported and logged, and later objects still run.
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
