// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

/** An uninterruptible power supply. */
public interface UPSMgmt {
  void getInstantaneousData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
