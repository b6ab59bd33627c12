// Stand-in for the host library's device-profile engine. The engine is a part of the host and is
// not rebuilt here: this one holds no device profile, so every _engineConfig field stays null,
// hasRealtimeData() is false and the plug-in takes its own branches. The calls it would serve
// answer unsupported through the handler.
package ni.snmplib;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

public abstract class SnmpProfileEngine {
  /** The profiles loaded for the node, by what they serve; none here. */
  protected Object _engineConfigs;
  protected Object _engineConfigInletTemperature;
  protected Object _engineConfigInstantPower;
  protected Object _engineConfigHealth;
  protected Object _engineConfigInventory;
  protected Object _engineConfigPduOutletControl;
  protected Object _engineConfigPduOutletMonitoring;
  protected Object _engineConfigHumidity;
  protected Object _engineConfigPortStatus;
  protected Object _engineConfigContactSensors;

  protected boolean hasRealtimeData() {
    return false;
  }

  /** Adds the port-status capability when a profile serves it; none does here. */
  public void setCapabilityPortStatusMonitoring(NodeCapabilities capabilities) {
  }

  /** -1: no outlet-monitoring profile. */
  protected int syncGetOutletPower(int outletIndex) {
    return -1;
  }

  protected void asyncGetSysInfo(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetCapability(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetInletTemperature(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetInstantPower(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetHealthData(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetInventory(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetPduOutletNumber(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetOutletState(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncSetOutletState(int port, String state, NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetRealtimePduData(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetRealtimeCduData(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetRealtimeUpsData(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetHumidity(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetPortStatus(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  protected void asyncGetContactSensors(NodeCommEventHandler nceh) {
    unsupported(nceh);
  }

  private static void unsupported(NodeCommEventHandler nceh) {
    nceh.handleEvent(null, new PluginUnsupportedOperationException());
  }
}
