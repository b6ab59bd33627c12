// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

public enum NodeCapabilityType {
  GROUP, INSTANT_POWER, THERMAL, MONITORING_HEALTH_CAPABILITY
}
