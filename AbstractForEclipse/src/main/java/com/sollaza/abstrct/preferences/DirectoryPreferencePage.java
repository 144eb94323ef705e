package com.sollaza.abstrct.preferences;

import com.sollaza.abstrct.Activator;
import com.sollaza.abstrct.IAbstractForEclipseConstants;
import com.sollaza.abstrct.iseries.Lstovr;
import com.sollaza.abstrct.utils.Log;
import com.sollaza.abstrct.views.ISeriesConnections;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */
public class DirectoryPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	public DirectoryPreferencePage() {
		// GRID lays each field editor out as a row with a label and its control.
		super(GRID);
		
		// The page edits the plug-in's own store, the same store that getAbstractPath and
		// getAbstractLibrary read.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		setPreferenceStore(store);
		setDescription("");
	}
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	protected void createFieldEditors() {
		DirectoryFieldEditor abstractPath = new DirectoryFieldEditor(IAbstractForEclipseConstants.ABSTRACT_PATH, "Abstract Executable Path", getFieldEditorParent());
		addField(abstractPath);
		// The same key that getAbstractPath and getAbstractLibrary read.
		StringFieldEditor libraryName = new StringFieldEditor(IAbstractForEclipseConstants.ABSTRACT_LIB_PATH, "Abstract Product Library", getFieldEditorParent());	
		addField(libraryName);
	}
	
	/**
	 * Override this method to also execute "Lstovr" on each connection.
	 */
	public boolean performOk() {
		// super.performOk stores the values first, so Lstovr runs on every IBM i connection in the
		// library just set. A failure on one host is logged and the loop moves on to the next.
		boolean stored = super.performOk();
		ISeriesConnections isc = new ISeriesConnections();
		IHost[] conns = isc.getConnections();
		for (int i = 0; i < conns.length; i++)
			try {
				Lstovr.execute(conns[i].getHostName());
			} catch (Exception e) {
				Log.error(e, "Unable to execute \"Lstovr\" on " + conns[i].getHostName());
			}
		return stored;
	}

	public void init(IWorkbench workbench) {
	}
	/**
	 * Return a "fully-qualified" program name in the library stored in the
	 * preference store's "Abstract_lib_path" entry.
	 * 
	 * @param abstractProgram the program name
	 * @return the program's path in the library
	 */
	 public static String getAbstractPath(String abstractProgram) {
	   IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	   String abstractLib = store.getString(IAbstractForEclipseConstants.ABSTRACT_LIB_PATH);
	   // Example: library "ABC" and program "PGM" give "/QSYS.LIB/ABC.LIB/PGM".
	   return "/QSYS.LIB/" + abstractLib + ".LIB/" + abstractProgram ;
	 }
	 public static String getAbstractLibrary() {
	   IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	   return store.getString(IAbstractForEclipseConstants.ABSTRACT_LIB_PATH);
	 }
}
