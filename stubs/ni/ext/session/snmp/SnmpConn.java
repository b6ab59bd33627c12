// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.ext.session.snmp;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.io.IOException;

import ni.snmplib.SnmpCommunicationException;

import org.snmp4j.smi.OID;

/** An SNMP session that other callers of the library use: walk a subtree, set a value. */
public interface SnmpConn {
  void asyncWalk(OID oId, NodeCommEventHandler nceh)
      throws PluginInitializationException, IOException;

  void setV1Param(String ipAddress, int port, String communityString, int snmpTimeout)
      throws IOException;

  void setV2CParam(String ipAddress, int port, String communityString, int snmpTimeout)
      throws IOException;

  void setV3Param(String ipAddress, int port, String user, String authAlg, String authPass,
      String privAlg, String privPass, int snmpTimeout) throws IOException,
      PluginInitializationException, SnmpCommunicationException, PluginIllegalArgumentException;

  void setParam(SnmpParam param) throws IOException, PluginInitializationException,
      SnmpCommunicationException, PluginIllegalArgumentException;

  void asyncSet(OID oId, Object value, NodeCommEventHandler nceh)
      throws PluginInitializationException, IOException;
}
