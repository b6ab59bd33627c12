// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/** A range of sampling periods, in seconds. */
public class SamplingPeriod {
  public int minVal;
  public int maxVal;
}
