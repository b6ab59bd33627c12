// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

public enum OptionType {
  MANDATORY, SELECTION, ACCESS_MODE, HIDDEN, UNIQUE, DEFAULT
}
