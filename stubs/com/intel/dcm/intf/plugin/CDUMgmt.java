// Stand-in for the host's plug-in API: only what the plug-in uses.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

/** A cooling distribution unit. */
public interface CDUMgmt {
  void getRealTimeCduData(NodeCommEventHandler nceh)
      throws PluginIllegalArgumentException, PluginInitializationException;
  void getCDUHumidity(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
