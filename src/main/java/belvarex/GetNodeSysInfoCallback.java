/*
 * Gathers a node's model, platform ID, asset tag and device type from its SNMP capability config
 * and reports them to the caller's NodeCommEventHandler. issue walks the four types in order and
 * fills fixed prefix-plus-suffix values until it meets the first capability with an OID. It then
 * sends that one request asynchronously, with this object as listener. onResponse resumes from the
 * same index and capability fields, fills that value, and fetches any later OID-bearing types with
 * blocking get or getNext calls. The cursor lives in fields, so one instance serves one run at a
 * time.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.Vendor;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetNodeSysInfoCallback implements SnmpGetResponseListener {
  NodeCommEventHandler userHandler;
  SnmpNodeMgmt node;
  SnmpBaseImpl snmpSession;
  SnmpDeviceConfig snmpConfig;

  NodeSysInfo info = null;
  /**
   * Cursor into inforCapTypes shared by issue and onResponse; issue leaves it on the type whose
   * OID was requested, and onResponse advances it from there.
   */
  int index = 0;
  /**
   * Config of the type at index; its isFullOid flag picks get or getNext for the pending request.
   */
  SnmpDeviceConfig.Capability capability = null;
  /**
   * Lookup order; these match the first four names in SnmpConfig.capabilityTypes, under which
   * parseConfigFile stores capabilities.
   */
  public final String[] inforCapTypes = {"DEVICE_MODEL", "PLATFORM_ID", "ASSET_TAG", "DEVICE_TYPE"};
  
  /**
   * Trigger node info event and notify the caller
   */
  private void triggerHandler() {
    // Vendor is derived from whatever model string was gathered, so it is set only when reporting.
    info.vendor = Vendor.getVendorForModelName(info.deviceModel);
    // Reported as success with a null error even when some values could not be read.
    userHandler.handleEvent(info, null);
  }
  /**
   * Read device information.
   * @param callerCallback User handler instance to notify once the operation is done.
   * @param node The node will be fetched.
   */
  public void issue(NodeCommEventHandler callerCallback, SnmpNodeMgmt node) {
    userHandler = callerCallback;
    this.node = node;
    this.snmpConfig = node.getSnmpConfig();
    SnmpPayloadReqBase snmpreq = null;
  
    info = new NodeSysInfo();
    // Reset nodePlatformId for new task.
    info.nodePlatformId = "";
    // Kept only when DEVICE_TYPE is never handled by onResponse, which writes an empty string for
    // a type with no capability.
    info.deviceType = "UNKNOWN";

    try {
      snmpSession = node.getSnmpImpl();
      snmpreq = node.createSnmpReq();
      Boolean needRequest = false;

      // Types before the first OID-bearing one are filled here; the break leaves index and
      // capability on that type for onResponse.
      for (index = 0; index < this.inforCapTypes.length; index++) {
        this.capability = this.snmpConfig.getCapabilityContentByName(this.inforCapTypes[index]);
        if (this.capability == null) {
          continue;
        }

        if (this.capability.getOid() != null && this.capability.getOid().length() != 0) {
          //Found the evaluable OID in the order of INFOR_CAPABILITY_TYPES, then send OIDs request for them.
          snmpreq.addVar(new OID(this.capability.getOid()).toIntArray());//Only get the first Evaluable OID.
          needRequest = true;
          break;
        }

        //No need to send OID request in snmp devices, reassembly the return info directly.
        if (this.inforCapTypes[index].equals("DEVICE_MODEL")) {
          // Also copied onto the node, as onResponse does for a model read by OID.
          this.node.deviceModel = info.deviceModel = this.capability.getPrefix() + this.capability.getSuffix();
        } else if (this.inforCapTypes[index].equals("PLATFORM_ID")) {
          info.nodePlatformId = this.capability.getPrefix() + this.capability.getSuffix();
        } else if (this.inforCapTypes[index].equals("ASSET_TAG")) {
          info.assetTag = this.capability.getPrefix() + this.capability.getSuffix();
        } else if (this.inforCapTypes[index].equals("DEVICE_TYPE")) {
          info.deviceType = this.capability.getPrefix() + this.capability.getSuffix();
        }
      }

      // No type has an OID, so the handler fires at once with the fixed values.
      if (!needRequest) {
        triggerHandler();
        return;
      }

      try {
        if (this.capability.isFullOid()) {
          snmpSession.asynGet(snmpreq, this, null);
        } else {
          snmpSession.asynGetNext(snmpreq, this, null);
        }
      } catch (Exception e) {
        // A send failure still reports the values gathered so far as a success.
        PluginLogger.error("[" + this.node.address + "] snmp transaction exception: " + e.getMessage());
        triggerHandler();
      }
    } catch (Exception e) {
      // Failures before sending, such as getting the session or creating the request, report no
      // info and a PluginOperationFailedException.
      PluginLogger.error("[" + this.node.address + "] snmp lib exception: " + e.getMessage());
      this.userHandler.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
    }
  }

  @Override
  public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
    VariableBinding vb = null;
    // Any transport or SNMP error drops the response, so the pending type gets only its prefix and
    // suffix.
    if (ctx.error != null || response.getErrorIndex() > 0 || response.getErrorStatus() != 0) {
      PluginLogger.trace("[" + this.node.address + "] snmp transaction exception.");
      response = null;
    }

    // This function will be called only if sent the first OID request above. 
    while (index < this.inforCapTypes.length) {
      String value = "";

      if (this.capability != null) {
        if (this.capability.getOid() != null && this.capability.getOid().length() != 0 && response != null) {
          // Takes the first non-exception binding at or under the configured OID, which also
          // covers getNext returning a child OID. For example prefix "X-", value "100" and suffix
          // "" give "X-100".
          for (int i = 0; i < response.getVariableNumber(); i++) {
            vb = response.getVariable(i);
            if (!vb.isException() && vb.getOid().startsWith(new OID(this.capability.getOid()))) {
              value = vb.getVariable().toString();//Only get the first one item in response.
              break;
            }
          }
        }

        value = this.capability.getPrefix() + value + this.capability.getSuffix();
      }

      if (inforCapTypes[index].equals("DEVICE_MODEL")) {
        this.node.deviceModel = info.deviceModel = value;
      } else if (inforCapTypes[index].equals("PLATFORM_ID")) {
        info.nodePlatformId = value;
      } else if (inforCapTypes[index].equals("ASSET_TAG")) {
        info.assetTag = value;
      } else if (inforCapTypes[index].equals("DEVICE_TYPE")) {
        info.deviceType = value;
      }

      // After the last type the handler fires and the walk ends.
      if (index + 1 >= this.inforCapTypes.length) {
        triggerHandler();
        return;
      }

      index++;
      // A later type with an OID is fetched by a blocking call inside this callback; one without
      // an OID keeps the old response, which the search above then skips.
      this.capability = this.snmpConfig.getCapabilityContentByName(this.inforCapTypes[index]);
      if (this.capability != null && this.capability.getOid() != null && !this.capability.getOid().isEmpty()) {
        SnmpPayloadReqBase snmpreq = null;
        try {
          snmpreq = this.node.createSnmpReq();
          snmpreq.addVar(new OID(this.capability.getOid()).toIntArray());
          if (this.capability.isFullOid()) {
            response = snmpSession.get(snmpreq);
          } else {
            response = snmpSession.getNext(snmpreq);
          }
        } catch (Exception e) {
          PluginLogger.error("[" + this.node.address + "] snmp transaction exception: " + e.getMessage());
          triggerHandler();
          return;
        }
      }
    }

    // Reached only when index is already past the last type on entry.
    triggerHandler();
  }

}
