/*
 * Static helpers shared by the plug-in: resolving the bundle's os folder to a file-system path,
 * showing an OK message box, splitting names into tokens, and calling a parameterless ActiveX
 * method by name.
 */
package com.sollaza.abstrct.utils;

import com.sollaza.abstrct.Activator;

import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class ASC {

	public static String getAbstractPath() {
		String path = "";
		Bundle bundle = Activator.getDefault().getBundle();
		try {
			// Resolves the bundle entry /os to a local path such as /C:/dir/os/. The leading slash
			// is dropped and slashes become the platform separator, which gives C:\dir\os\ on
			// Windows.
			URL url = bundle.getEntry("/os");
			path = FileLocator.resolve(url).getPath();

			char fileSep = System.getProperty("file.separator").charAt(0);
			if (path.charAt(0) == '/') {
				path = path.substring(1);
			}

			path = path.replace('/', fileSep);
		} catch (Exception e) {
			Log.message("Abstract plugin path error: " + e.toString());
		}
		Log.message("ASC 3: " + path);
		// A trailing backslash is added when missing so callers can append a file name. If
		// resolution failed, path is still empty and the result is a lone backslash.
		if (path.endsWith("\\"))
			return path;
		else
			return path + "\\";
	}
	public static int showMessage(Shell shell, String title, String message) {
		MessageBox dialog = new MessageBox(shell, SWT.OK);
		dialog.setText(title);
		dialog.setMessage(message);
		return dialog.open(); 
	}
	/**
	 * Splits on space, slash and parentheses and drops empty tokens, so "/QSYS.LIB/LIB1.LIB/PGM
	 * (x)" gives QSYS.LIB, LIB1.LIB, PGM and x. The loop ends when nextToken throws
	 * NoSuchElementException, and an empty string gives an empty array.
	 */
	public static String[] parseAbsoluteName(String absoluteName) {
		Vector<String> results = new Vector<String>();	
		try {
			StringTokenizer parser = new StringTokenizer(absoluteName, " /()", false);
			while (true)
				results.addElement(parser.nextToken());
		} catch (NoSuchElementException ex) {
			//StringTokenizer throws exception that stops the while loop
		}
		// If we get here we've hit the end of the string
		String[] result = new String[results.size()];
		for (int i = 0; i < results.size(); i++)
			result[i] = results.elementAt(i);
		return result;
	}
	/**
	 * Works like parseAbsoluteName but also splits on dots, so the same example gives QSYS, LIB,
	 * LIB1, LIB, PGM and x.
	 */
	public static String[] parseString(String objectstring) {
	    Vector<String> results = new Vector<String>();  
	    try {
	      StringTokenizer parser = new StringTokenizer(objectstring, " /().", false);
	      while (true)
	        results.addElement(parser.nextToken());
	    } catch (NoSuchElementException ex) {
	      //StringTokenizer throws exception that stops the while loop
	    }
	    // If we get here we've hit the end of the string
	    String[] result = new String[results.size()];
	    for (int i = 0; i < results.size(); i++)
	      result[i] = results.elementAt(i);
	    return result;
	  }
	/**
	 * Looks up the dispatch ID for the name and invokes it with no arguments. A missing ID or a
	 * null result is turned into an SWTException.
	 */
	public static void invokeOleMethod(OleAutomation oleAutomation, String methodName) throws SWTException {

		int rgdispid[] = oleAutomation.getIDsOfNames(new String[] { methodName });
		if (rgdispid == null)
			throw new SWTException("Could not resolve Active-X method: " + methodName);

		Variant pVarResult = oleAutomation.invoke(rgdispid[0]);
		if (pVarResult == null)
			throw new SWTException("Could not invoke the \"" + methodName + "\" command");
	}
		
}
