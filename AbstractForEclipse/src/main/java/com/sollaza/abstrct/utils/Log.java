/*
 * Writes diagnostics. error prints to the console and records an ERROR status in the plug-in log,
 * message prints to standard output, and dialogErr shows a message box and then calls error.
 */
package com.sollaza.abstrct.utils;

import com.sollaza.abstrct.Activator;
import com.sollaza.abstrct.IAbstractForEclipseConstants;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

public class Log {

	public static void error(Throwable t, String message) {
		System.err.println(message);
		t.printStackTrace();
		Activator.getDefault().getLog().log(new Status(Status.ERROR, IAbstractForEclipseConstants.pluginID, 0, message, t));
	}
	
	public static void message (String message)
	{
		System.out.println(message);
	}
		
	public static void dialogErr(Shell shell, Exception e, String msg) {
      ASC.showMessage(shell, "Error",msg+"\n"+e.toString());
      error(e, msg);
	}
	
}
