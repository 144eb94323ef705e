package com.ibm.etools.iseries.rse.ui.actions.popupmenu;

import com.ibm.etools.iseries.subsystems.qsys.api.QSYSRemoteObject;

import java.util.Arrays;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.ui.view.ISystemRemoteElementAdapter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Stand-in for the IDE for IBM i's base class of actions contributed to the Remote Systems popup
 * menu. It takes its selection and part the way a contributed action delegate does; the selected
 * remote objects are QSYSRemoteObjects, whose name and type come from their IBM i path.
 */
public abstract class SystemAbstractPopupMenuAction implements IObjectActionDelegate {

	private static final ISystemRemoteElementAdapter ADAPTER = new ISystemRemoteElementAdapter() {
	};

	private IStructuredSelection selection = StructuredSelection.EMPTY;
	private IWorkbenchPart part;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	public void selectionChanged(IAction action, ISelection newSelection) {
		if (newSelection instanceof IStructuredSelection)
			selection = (IStructuredSelection) newSelection;
	}

	public void run(IAction action) {
		run();
	}

	public abstract void run();

	/**
	 * The connection of the first selected remote object.
	 */
	public IHost getSystemConnection() {
		return ((QSYSRemoteObject) selection.getFirstElement()).getHost();
	}

	public Object[] getSelectedRemoteObjects() {
		return selection.toArray();
	}

	public Shell getShell() {
		if (part != null)
			return part.getSite().getShell();
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	public ISystemRemoteElementAdapter getFirstSelectedRemoteObjectAdapter() {
		return ADAPTER;
	}

	public ISystemRemoteElementAdapter[] getSelectedRemoteObjectAdapters() {
		ISystemRemoteElementAdapter[] adapters = new ISystemRemoteElementAdapter[selection.size()];
		Arrays.fill(adapters, ADAPTER);
		return adapters;
	}

	/**
	 * The object's name: PGM1 for MYLIB/PGM1.*PGM, MYLIB for QSYS/MYLIB.*LIB, MBR1 for
	 * MYLIB/QRPGLESRC(MBR1).
	 */
	public String getRemoteObjectName(Object element, ISystemRemoteElementAdapter adapter) {
		String path = element.toString();
		if (path.endsWith(")"))
			return path.substring(path.indexOf('(') + 1, path.length() - 1);
		String name = path.substring(path.indexOf('/') + 1);
		return name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
	}

	/**
	 * The object's type, such as *PGM or *LIB; a member's is *MBR.
	 */
	public String getRemoteObjectType(Object element, ISystemRemoteElementAdapter adapter) {
		String path = element.toString();
		if (path.endsWith(")"))
			return "*MBR";
		return path.substring(path.lastIndexOf('.') + 1);
	}

	/**
	 * Runs a host command on the selection's connection. The real IDE sends it to the host; this
	 * stand-in reports it.
	 */
	public void runCommand(String command) {
		System.out.println("runCommand " + command + " on " + getSystemConnection().getHostName());
	}
}
