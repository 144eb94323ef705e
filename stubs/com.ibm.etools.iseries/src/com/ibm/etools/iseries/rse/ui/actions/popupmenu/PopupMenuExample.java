package com.ibm.etools.iseries.rse.ui.actions.popupmenu;

import com.ibm.etools.iseries.subsystems.qsys.api.QSYSRemoteObject;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.SystemStartHere;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Stand-in for RSE's part in running an action contributed to org.eclipse.rse.ui.popupMenus, as
 * when one chooses it in the popup menu of the Remote Systems view: it creates the action
 * registered under the given id, hands it the active part and the given remote objects of a
 * connection of the RSE settings file, and runs it. Started by the IDE's arguments
 * "-rsepopup <action id> <host name> <remote object>...", for example
 * "-rsepopup com.sollaza.abstrct.actions.ActionFlowchart localhost MYLIB/PGM1.*PGM".
 */
public class PopupMenuExample implements IStartup {

	public void earlyStartup() {
		String[] args = Platform.getApplicationArgs();
		int at = Arrays.asList(args).indexOf("-rsepopup");
		if (at >= 0 && at + 2 < args.length)
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				try {
					run(args[at + 1], args[at + 2], Arrays.copyOfRange(args, at + 3, args.length));
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
	}

	public static void run(String actionId, String hostName, String... paths) throws CoreException {
		IHost host = Arrays.stream(SystemStartHere.getConnections()).filter(h -> h.getHostName().equals(hostName))
				.findFirst().orElseThrow(() -> new IllegalArgumentException("No RSE connection to " + hostName));
		QSYSRemoteObject[] objects = Arrays.stream(paths).map(path -> new QSYSRemoteObject(host, path))
				.toArray(QSYSRemoteObject[]::new);
		for (IConfigurationElement contribution : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.rse.ui.popupMenus"))
			for (IConfigurationElement element : contribution.getChildren("action"))
				if (actionId.equals(element.getAttribute("id"))) {
					SystemAbstractPopupMenuAction action = (SystemAbstractPopupMenuAction) element
							.createExecutableExtension("class");
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					action.setActivePart(null, window.getActivePage().getActivePart());
					action.selectionChanged(null, new StructuredSelection(objects));
					action.run(null);
					return;
				}
		throw new IllegalArgumentException("No popup action " + actionId);
	}
}
