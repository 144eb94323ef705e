package com.sollaza.abstrct.actions;

import com.sollaza.abstrct.utils.ASC;
import com.sollaza.abstrct.views.AbstractView;
import com.ibm.etools.iseries.rse.ui.actions.popupmenu.SystemAbstractPopupMenuAction;

/**
 * An action for all different types of objects in System i This class will launch the appropriate program in Abstract
 * for the selected object
 */
public class ActionRemoveCrossReference extends SystemAbstractPopupMenuAction {

	public ActionRemoveCrossReference() {
	}

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {

		String nameOnly;
		Object[] remoteObjects;

		remoteObjects = this.getSelectedRemoteObjects();
		String systemname = this.getSystemConnection().getHostName();

		for (int counter = 0; counter < remoteObjects.length; counter++) {
			String selectedItem = remoteObjects[counter].toString();
			String[] libraryAndFilename = ASC.parseString(selectedItem);
			// Only the name, element 1, is used; the library part is ignored.
			nameOnly = libraryAndFilename[1];

			// Starts one AEONexec run per selected object on the connected host.
			AbstractView.runProgramRSE("AEONexec", systemname, nameOnly, "-C:RMVXREF \"-J:Remove cross-reference\"");
		}
	}
}
