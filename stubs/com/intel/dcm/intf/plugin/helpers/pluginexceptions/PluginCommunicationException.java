// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/** The node did not answer. */
public class PluginCommunicationException extends Exception {
  public PluginCommunicationException(String message) {
    super(message);
  }
}
