// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginOperationFailedException extends Exception {
  private final PluginOperationFailureReason reason;

  public PluginOperationFailedException() {
    this(null, PluginOperationFailureReason.UNKNOWN);
  }

  public PluginOperationFailedException(String message) {
    this(message, PluginOperationFailureReason.UNKNOWN);
  }

  public PluginOperationFailedException(String message, PluginOperationFailureReason reason) {
    super(message);
    this.reason = reason;
  }

  public PluginOperationFailureReason getOperationFailureReason() {
    return reason;
  }
}
