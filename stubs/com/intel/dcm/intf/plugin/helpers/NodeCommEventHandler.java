// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/** The host's callback: each node call ends in one event, with a result or an exception. */
public interface NodeCommEventHandler {
  void handleEvent(Object result, Exception e);
}
