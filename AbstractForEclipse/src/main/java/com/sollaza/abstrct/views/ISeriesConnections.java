/*
 * Narrows the Remote System Explorer connections to IBM i hosts. It also caches one AS400 object
 * per system name in a static map, which dispose disconnects and empties.
 */
package com.sollaza.abstrct.views;

import com.sollaza.abstrct.utils.Log;
import com.ibm.as400.access.AS400;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.SystemStartHere;

public class ISeriesConnections {
	
	public ISeriesConnections() {}
	
	
	public IHost[] getConnections() {
		
		IHost[] hosts = new IHost[0];
		
		IHost[] hosts_all = SystemStartHere.getConnections();

		try {
			
			// Two passes: the first counts IBM i hosts to size the array and the second fills it.
			// Matching is a substring test on the system type's text, and with no match the empty
			// array is returned.
			if (hosts_all.length > 0) {
				
				int inumIBMConnections = 0;
				
				for (int x=0; x < hosts_all.length; x++) {
					if (hosts_all[x].getSystemType().toString().contains("IBM i")) {
						inumIBMConnections++;
					}
				}
				
				if (inumIBMConnections > 0) {
					
					hosts = new IHost[inumIBMConnections];
					
					int j = 0;
					
					// We want to return only the connections to IBM i systems.
					
					for (int x=0; x < hosts_all.length; x++) {
						
						if (hosts_all[x].getSystemType().toString().contains("IBM i")) {
							
							hosts[j] = hosts_all[x];
							j++;
						}
					}
					
				}
			}
		} catch (Exception ex) {
			Log.error(ex, "Exception in ISeriesConnections.getConnections()");
		}

		return hosts;
	}
	
	
	
  private static HashMap<String, AS400> connections = new HashMap<String, AS400>();
  public static AS400 getConnectionTo(String system) {
    AS400 result = connections.get(system);
    if (result != null) return result;
    // The key is the system string exactly as given, so different spellings of one host get
    // separate AS400 objects.
    result = new AS400(system);
    connections.put(system, result);

    return result;
  }

  public static void dispose() {
    Iterator<String> i = connections.keySet().iterator();
    while (i.hasNext()) {
      String system = i.next();
      AS400 remote = connections.get( system );
      remote.disconnectService(AS400.COMMAND);
      // Removing through the iterator empties the map without a ConcurrentModificationException;
      // only the command service is disconnected.
      i.remove();
    }
  }
}
