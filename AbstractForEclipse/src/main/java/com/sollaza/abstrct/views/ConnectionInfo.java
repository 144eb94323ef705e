/*
 * Pairs a host name with a description and adds the host to an Exec command line as -S:host.
 */
package com.sollaza.abstrct.views;

import com.sollaza.abstrct.iseries.IParamBuilder;
import com.sollaza.abstrct.iseries.Lstovr;
import com.sollaza.abstrct.utils.Exec;
import com.sollaza.abstrct.utils.Log;

public class ConnectionInfo implements IParamBuilder {
  public String hostname;
  public String description;

  ConnectionInfo(String host, String desc) {
    hostname    = host;
    description = desc;
  }

/**
 * Set only after Lstovr succeeds, so a failed run is retried on the next refreshHostPrefs call and
 * a successful one is not repeated.
 */
private boolean loadedPrefs = false;
  public void refreshHostPrefs() {
    if (!loadedPrefs) {
      try {
        Lstovr.execute(hostname);
        loadedPrefs = true;
      } catch (Throwable t) {
        Log.error(t, "Unable to execute \"Lstovr\" on " + hostname);
      }
    }
  }
  public void addParametersTo(Exec cmd) {
    cmd.arg("-S", hostname);
  }
}
