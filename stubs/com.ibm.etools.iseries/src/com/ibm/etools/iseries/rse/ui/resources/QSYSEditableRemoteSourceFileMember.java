package com.ibm.etools.iseries.rse.ui.resources;

import com.ibm.etools.iseries.subsystems.qsys.api.QSYSRemoteObject;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the IDE for IBM i's editable source member. The real one opens the member in the
 * Lpex editor; this one reports which member of which host it would open.
 */
public class QSYSEditableRemoteSourceFileMember {

	private final QSYSRemoteObject member;

	public QSYSEditableRemoteSourceFileMember(QSYSRemoteObject member) {
		this.member = member;
	}

	public void open(boolean readOnly, IProgressMonitor monitor) {
		System.out.println("Lpex opens " + member + " of " + member.getHost().getHostName()
				+ (readOnly ? " (read only)" : ""));
	}
}
