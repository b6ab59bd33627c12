// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;
import java.util.Set;

public class NodeCapabilities {
  private final Set<NodeCapabilityType> capabilities = EnumSet.noneOf(NodeCapabilityType.class);

  public void addCapability(NodeCapabilityType type) {
    capabilities.add(type);
  }

  public Set<NodeCapabilityType> getCapabilities() {
    return capabilities;
  }
}
