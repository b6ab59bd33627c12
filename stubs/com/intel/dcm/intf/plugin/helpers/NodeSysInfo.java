// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
  public String deviceModel;
  public String nodePlatformId;
  public String assetTag;
  public String deviceType;
  public Vendor vendor;
}
