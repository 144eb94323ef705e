package org.eclipse.rse.core.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for RSE's SystemStartHere. The connections are read from the plain settings file named
 * by the system property "rse.connections": one connection a line, as
 * "host name,alias,system type"; blank lines and lines starting with # are skipped.
 */
public class SystemStartHere {

	public static IHost[] getConnections() {
		List<IHost> hosts = new ArrayList<IHost>();
		String file = System.getProperty("rse.connections");
		if (file == null)
			return new IHost[0];
		try {
			for (String line : Files.readAllLines(Paths.get(file))) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				final String[] fields = line.split(",", 3);
				hosts.add(new IHost() {
					public String getHostName() { return fields[0].trim(); }
					public String getAliasName() { return fields[1].trim(); }
					public String getSystemType() { return fields[2].trim(); }
				});
			}
		} catch (IOException e) {
			System.err.println("Could not read the RSE connections in " + file + ": " + e);
		}
		return hosts.toArray(new IHost[hosts.size()]);
	}
}
