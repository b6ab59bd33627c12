// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

public enum EntityProperty {
  ASSET_TAG, NODE_IDRAC_TYPE, BLADE_FORM_FACTOR, MGMT_CONSOLE_URL, IDRAC_TAG, FIRMWARE_VERSION,
  MGMT_PROCESSOR_TYPE, BMC_GUID, OUTLET_NUM, PHASE_NUM, DISTINGUISHED_NAME, DIMENSION, LOCATION,
  VENDOR_HINT
}
