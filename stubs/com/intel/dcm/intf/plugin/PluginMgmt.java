// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.util.Properties;

/** The service a plug-in registers; the host asks it what it offers and for new nodes. */
public interface PluginMgmt {
  /** The node properties the plug-in accepts. */
  PropertyEx[] getSupportedNodeProperties();

  NodeCapabilities getPluginCapabilities();

  /** A new node of the entity type (such as "Node", "PDU", "UPS" or "CDU"). */
  NodeMgmt createNode(String entityType, Properties nodeProperties)
      throws PluginIllegalArgumentException;
}
