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
public class ActionFlowchartProgram extends SystemAbstractPopupMenuAction {

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {
		Exec program;
		String systemName, selectedItem, library, fileName, nameOnly;
		int counter;
		Object[] remoteObjects;

		systemName = getSystemConnection().getHostName();

		remoteObjects = getSelectedRemoteObjects();

		for (counter = 0; counter < remoteObjects.length; counter++) {
			program = new Exec(ASC.getAbstractPath() + "flow_pgm");
			program.arg("-S", systemName);
			selectedItem = remoteObjects[counter].toString();
			String[] libraryAndFilename = ASC.parseString(selectedItem);
			library = libraryAndFilename[0];
			// Unlike the other actions, element 1 goes to -F and element 2 to -N, so three
			// elements are required.
			fileName = libraryAndFilename[1];
			nameOnly = libraryAndFilename[2];

			program.arg("-L", library);
			program.arg("-F", fileName);
			program.arg("-N", nameOnly);
			// -B is passed after the names for every object.
			program.arg("-B");

			// An IOException is reported and logged, then the next selected object is handled.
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
