// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

/** Operations of a node reached over SNMP. */
public interface SnmpDeviceMgmt {
  void snmpWalk(NodeCommEventHandler nceh, String oid) throws PluginIllegalArgumentException;
  void getPortStatus(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
  void getContactSensorState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
