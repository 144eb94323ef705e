/*
 * Hosts an ActiveX preferences control inside an Eclipse preference page. createContents builds a
 * one-column grid, embeds the control in an OleFrame, activates it in place and calls its
 * createForm method, and the activated flag records whether activation succeeded. performOk works
 * only when activated: it calls the control's pressOK, runs Lstovr on every IBM i connection, then
 * refreshes the tree view if there is one. dispose deactivates and releases the control and the
 * automation object.
 */
package com.sollaza.abstrct.preferences;

import com.sollaza.abstrct.Activator;
import com.sollaza.abstrct.iseries.Lstovr;
import com.sollaza.abstrct.utils.ASC;
import com.sollaza.abstrct.utils.Log;
import com.sollaza.abstrct.views.AbstractView;
import com.sollaza.abstrct.views.ISeriesConnections;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class HostPreferencePage
    extends PreferencePage
    implements IWorkbenchPreferencePage { 
  
	OleControlSite prefsControlSite;
    OleAutomation oleAutomation;
    private boolean activated;
  
	public HostPreferencePage() {
		super();
	    // Hides the Restore Defaults and Apply buttons, so the control's values are committed from
	    // performOk.
	    noDefaultAndApplyButton();
	}
	protected Control createContents(Composite parent) {
	
	    // create Composite for top form
	    Composite displayArea = new Composite(parent, SWT.NONE);
	    GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 1;
	    displayArea.setLayout(gridLayout);
	    GridData data = new GridData(GridData.FILL_BOTH);
	    displayArea.setLayoutData(data);
	    try {
	    OleFrame frame = new OleFrame(displayArea, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    frame.setLayout(layout);
	    data = new GridData(GridData.FILL_BOTH);
	    frame.setLayoutData(data);

	    // Initialize the control on our OleFrame
	    prefsControlSite = new OleControlSite(frame, SWT.NONE, "Prefs.PrefsControl");
	    layout = new GridLayout();
	    prefsControlSite.setLayout(layout);
	    data = new GridData(GridData.FILL_BOTH);
	    prefsControlSite.setLayoutData(data);

	    oleAutomation = new OleAutomation(prefsControlSite);

	    // Activate the control
	    activated = prefsControlSite.doVerb(OLE.OLEIVERB_INPLACEACTIVATE) == OLE.S_OK;
	    if (!activated)
	      throw new SWTException("Could not in-place activate control");
	    // createForm is called only after activation succeeds; if it cannot be resolved or
	    // invoked, invokeOleMethod throws SWTException, which the catch below handles while
	    // activated is already true.
	    ASC.invokeOleMethod(oleAutomation, "createForm");

	    }    
	    catch (SWTException e) {
	    	// The error label is added to parent, not to displayArea; after the message box the
	    	// exception is rethrown, so page creation still fails.
	    	Label label = new Label(parent, SWT.BORDER);
	    	label.setText("Could not create configuration control");

	        ASC.showMessage(getShell(),"Error","Could not create the VCLAdapter control\n" + e.getMessage());
	        throw e;
	    }

	    return displayArea;
	}
	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	public void dispose() {
	    if (activated) {
	      // The in-place client is deactivated before the site is disposed, and the field is
	      // cleared so the page keeps no reference to the disposed control.
	      prefsControlSite.deactivateInPlaceClient();
	      prefsControlSite.dispose();
	      prefsControlSite = null;
	      activated = false;
	    }
	    // Released also when activation failed after the automation object was created.
	    if (oleAutomation != null)
	      oleAutomation.dispose();
	    super.dispose();
	}

	public void setFocus() {
	}

	public boolean performOk() {
		
		// When activation failed, OK skips every step and still returns true, so the dialog can
		// close.
		if (activated) {
			ASC.invokeOleMethod(oleAutomation, "pressOK");
		    ISeriesConnections isc = new ISeriesConnections();
		    IHost[] conns = isc.getConnections();
		    for (int i = 0; i < conns.length; i++)
		    {
		    	try
		    	{
			    	// A failure on one host is logged and the loop goes on with the next host.
			    	Lstovr.execute(conns[i].getHostName());
		    	} catch (Exception e) {
	                Log.error(e, "Unable to execute \"Lstovr\" on " + conns[i].getHostName());
		    	}
		    }
            // abstractTreeView is a static field that may be null; the refresh comes after Lstovr
            // has run on each host.
            if (AbstractView.abstractTreeView != null)
            	AbstractView.abstractTreeView.refreshTree();
		}
		return true;
	}
}
