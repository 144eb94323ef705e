package com.sollaza.abstrct.actions;

import com.sollaza.abstrct.utils.ASC;
import com.sollaza.abstrct.views.AbstractView;
import com.ibm.etools.iseries.rse.ui.actions.popupmenu.SystemAbstractPopupMenuAction;

/**
 * An action for all different types of objects in System i This class will launch the appropriate program in Abstract
 * for the selected object
 */
public class ActionLoadCrossReference extends SystemAbstractPopupMenuAction {

	/**
	 * Constructor for the Action
	 * 
	 */
	public ActionLoadCrossReference() {
	}

	/**
	 * Method called when pop-up menu item is selected.
	 */
	@Override
	public void run() {
		String systemname, selectedItem, nameOnly;
		int counter;

		systemname = this.getSystemConnection().getHostName();

		Object[] remoteObjects = getSelectedRemoteObjects();

		for (counter = 0; counter < remoteObjects.length; counter++) {
			/*
			 * First we can get their name
			 */
			selectedItem = remoteObjects[counter].toString();
			String[] libraryAndFilename = ASC.parseString(selectedItem);
			// Only the name, element 1, is passed; the library part is not used.
			nameOnly = libraryAndFilename[1];

			// Each selected object starts its own AEONexec run on the connected host; the -J value
			// holds spaces and is wrapped in escaped quotes.
			AbstractView.runProgramRSE("AEONexec", systemname, nameOnly, "-C:LOADXREF \"-J:Load cross-reference\"");
		}
	}
}
