// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/** A temperature in degrees Celsius. */
public class ThermalMeasurementData {
  public int currentValue;
  public int avgValue;
  public int minValue;
  public int maxValue;
}
