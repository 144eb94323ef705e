package com.sollaza.abstrct.actions;

import com.sollaza.abstrct.preferences.DirectoryPreferencePage;
import com.sollaza.abstrct.utils.ASC;
import com.ibm.etools.iseries.rse.ui.actions.popupmenu.SystemAbstractPopupMenuAction;

/**
 * An action for all different types of objects in System i This class will launch the appropriate program in Abstract
 * for the selected object
 */
public class ActionPrintLayout extends SystemAbstractPopupMenuAction {

	public ActionPrintLayout() {
	}

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {
		String library, nameOnly, type;
		int counter;
		Object[] remoteObjects;

		remoteObjects = getSelectedRemoteObjects();

		for (counter = 0; counter < remoteObjects.length; counter++) {
			String selectedItem = remoteObjects[counter].toString();
			String[] libraryAndFilename = ASC.parseString(selectedItem);
			library = libraryAndFilename[0];
			nameOnly = libraryAndFilename[1];
			type = libraryAndFilename[2];

			// For example, library MYLIB, name PGM1 and type *PGM give <abstract
			// library>/PRTLAYOUT OBJ(MYLIB/PGM1) TYPE(*PGM).
			String command = DirectoryPreferencePage.getAbstractLibrary() + "/PRTLAYOUT OBJ(" + library + "/" + nameOnly + ") TYPE("
								+ type + ")";
			// For any type starting with *LIB, the object's name becomes the library and both
			// object and type become *ALL.
			if (type.startsWith("*LIB")) {
				command = DirectoryPreferencePage.getAbstractLibrary() + "/PRTLAYOUT OBJ(" + nameOnly + "/" + "*ALL" + ") TYPE("
									+ "*ALL" + ")";
			}
			runCommand(command);
		}
	}
}
