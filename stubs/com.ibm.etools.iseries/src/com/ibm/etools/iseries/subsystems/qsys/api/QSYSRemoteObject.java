package com.ibm.etools.iseries.subsystems.qsys.api;

import org.eclipse.rse.core.model.IHost;

/**
 * Stand-in for a remote IBM i object or member as the IDE for IBM i selects it: the connection it
 * belongs to and its IBM i path, such as MYLIB/PGM1.*PGM, QSYS/MYLIB.*LIB or
 * MYLIB/QRPGLESRC(MBR1), which is what it prints as.
 */
public class QSYSRemoteObject {

	private final IHost host;
	private final String path;

	public QSYSRemoteObject(IHost host, String path) {
		this.host = host;
		this.path = path;
	}

	public IHost getHost() {
		return host;
	}

	public String toString() {
		return path;
	}
}
