// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/** A power reading in watts. */
public class InstantaneousPowerData {
  public int data;
}
