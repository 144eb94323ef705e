package com.ibm.etools.iseries.subsystems.qsys.api;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.model.IHost;

/**
 * Stand-in for the IDE for IBM i's connection to an IBM i host: it hands out the members of the
 * connection's host by name.
 */
public class IBMiConnection {

	private final IHost host;

	private IBMiConnection(IHost host) {
		this.host = host;
	}

	public static IBMiConnection getConnection(IHost host) {
		return new IBMiConnection(host);
	}

	public QSYSRemoteObject getMember(String library, String file, String member, IProgressMonitor monitor)
			throws InterruptedException {
		return new QSYSRemoteObject(host, library + "/" + file + "(" + member + ")");
	}
}
