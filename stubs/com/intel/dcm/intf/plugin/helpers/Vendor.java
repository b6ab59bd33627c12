// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

public enum Vendor {
  APC, EATON, RARITAN, SERVERTECH, VERTIV, CYBERPOWER, UNKNOWN;

  /** The vendor whose name stands as a word in the model name, or UNKNOWN. */
  public static Vendor getVendorForModelName(String modelName) {
    if (modelName != null) {
      for (String word : modelName.toUpperCase().split("\\W+")) {
        for (Vendor vendor : values()) {
          if (vendor != UNKNOWN && vendor.name().equals(word)) {
            return vendor;
          }
        }
      }
    }
    return UNKNOWN;
  }
}
