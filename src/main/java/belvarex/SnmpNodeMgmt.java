/*
 * Adapts an SNMP-managed device (PDU, CDU or UPS) to the management plugin interfaces, translating
 * each interface call into either an SNMP request or an immediate callback reply. Results always
 * travel back through the NodeCommEventHandler passed to each call, as a data object plus an
 * exception, with one or both null. Most operations are gated on an engine configuration field
 * from SnmpContext: when that field is set, the matching async method of SnmpContext runs, and
 * otherwise the caller gets a PluginUnsupportedOperationException through the callback. Thermal
 * and instant power readings can also fall back to a capability OID from the SnmpDeviceConfig
 * installed through setSnmpConfig. Connecting (connect or discoverConnect) comes before data
 * requests, and setSnmpConfig must run first for the SnmpDeviceConfig fallbacks to apply.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.CDUMgmt;
import com.intel.dcm.intf.plugin.GroupMgmt;
import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PDUMgmt;
import com.intel.dcm.intf.plugin.SnmpDeviceMgmt;
import com.intel.dcm.intf.plugin.UPSMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpContext;
import ni.snmplib.SnmpPayloadReqBase;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * A null handler is the only input rejected by throwing; every other unsupported or failed case is
 * reported through the handler, so callers must treat a normal return as "request accepted", not
 * "request succeeded".
 */
public class SnmpNodeMgmt extends SnmpContext implements NodeMgmt,
		GroupMgmt, NodeMonitoring, NodeControl, SnmpDeviceMgmt, 
		PDUMgmt, UPSMgmt, CDUMgmt{
	
    /**
     * Null until setSnmpConfig is called; while null, the thermal and instant power fallbacks are
     * skipped and those calls report unsupported.
     */
    private SnmpDeviceConfig snmpConfig = null;
    /**
     * Handed to GetCapabilityCallback when capabilities are read without engine configs, and
     * reported by isSnmpHealthMonitoringEnabled.
     */
    private boolean supportHealthMonitoring = false;
    private boolean supportOutletControl = false;
    /**
     * These strings match the capability names looked up through getCapabilityContentByName in the
     * thermal and instant power methods.
     */
    public final String[] deviceCapTypes = { "INSTANT_POWER", "THERMAL"};

	 // thermal only
    private static SamplingPeriod[] thermalSamplingPeriods;

	static {
		// Built once for the class and shared by every instance: a single range with minVal 1 and
		// maxVal 3600, returned as-is by getAvailableThermalSamplingPeriods.
		thermalSamplingPeriods = new SamplingPeriod[1];
		thermalSamplingPeriods[0] = new SamplingPeriod();
		thermalSamplingPeriods[0].minVal = 1;
		thermalSamplingPeriods[0].maxVal = 3600;
	}

    /**
     * Returns null for a null or empty result, returns result unchanged when parserStr is null or
     * empty, and otherwise returns the first regex match or null if nothing matches; for example,
     * parserStr "\\d+" and result "temp 42C" yields "42".
     */
    public String parseResult(String parserStr, String result) {
        String ret = null;
        if (result != null && (!result.isEmpty())) {
            if (parserStr != null && (!parserStr.isEmpty())) {
                // The pattern is compiled again on every call, so an invalid parserStr throws
                // PatternSyntaxException here rather than returning null.
                Pattern p = Pattern.compile(parserStr);
                Matcher m = p.matcher(result);
                if (m.find()) {
                    ret = m.group();
                }
            } else {
                return result;
            }
        }
        return ret;
    }

	/**
	 * Shared reply for unsupported operations: a null handler throws, otherwise the handler
	 * receives null data and a PluginUnsupportedOperationException and this method returns
	 * normally.
	 */
	private void unSupportFunction(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException(
					"callback handler is null");
		}
		nceh.handleEvent(null,
				new PluginUnsupportedOperationException());
	}
	
	/**
	 * Properties go straight to SnmpContext; this class adds no validation of its own.
	 */
	protected SnmpNodeMgmt(Properties nodeProperties)
			throws PluginIllegalArgumentException {
		super(nodeProperties);
	}
	
	public void setSnmpConfig (SnmpDeviceConfig snmpConfig) {
		this.snmpConfig = snmpConfig;
	}
	
	public SnmpDeviceConfig getSnmpConfig() {
		return snmpConfig;
	}

	@Override
	public void connect(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
		// The null check throws before any request starts, because without a handler there is
		// nowhere to report a later failure.
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
        try {
        	// ConnectCallback handles the outcome of the asynchronous connect; an exception thrown
        	// while starting it is passed to the handler unwrapped rather than thrown to the
        	// caller.
        	asyncConnect(nceh, new ConnectCallback());
        } catch (Exception e) {
            nceh.handleEvent(null, e);
        }
	}

    /**
     * Connects to the node through the asynchronous discovery request.
     * @param nceh node event call back
     * @throws PluginIllegalArgumentException
     * @throws PluginInitializationException 
     */
	@Override
	public void discoverConnect(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
        try {
        	// Same flow as connect, but the discovery request is issued; startup exceptions reach
        	// the handler unwrapped.
        	asyncDiscover(nceh, new ConnectCallback());
        } catch (Exception e) {
            nceh.handleEvent(null, e);
        }
	}

	@Override
	public void disconnect(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		// Reports success right away with Boolean true; no SNMP traffic is sent and no connection
		// state is changed here.
		nceh.handleEvent(true, null);
	}

	@Override
	public void getNodeSysInfo(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
        try {
        	// With engine configs present the SnmpContext path is used; otherwise
        	// GetNodeSysInfoCallback issues the request using this object as its context.
        	if (_engineConfigs != null) {
        		asyncGetSysInfo(nceh);
        	} else {
        		GetNodeSysInfoCallback handler = new GetNodeSysInfoCallback();
        		handler.issue(nceh, this);
        	}
        } catch (Exception e) {
            // Only the message of the original exception is kept; its type and stack trace are not
            // passed on to the handler.
            nceh.handleEvent(null, new PluginOperationFailedException(e
                    .getMessage()));
        }
	}

	@Override
	public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		// Completes at once with no data and no error, so a caller waiting for the second stage
		// finishes immediately.
		nceh.handleEvent(null, null);
	}

	@Override
	public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh,
			InetAddress address) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void sendTestPlatformEvent(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void registerOnEvents(NodeCommEventHandler nceh,
			NodeCapabilityType[] eventTypes)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void deregisterOnEvents(NodeCommEventHandler nceh,
			NodeCapabilityType[] eventTypes)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeSelState(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodePowerOnOffState(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setNodePowerOnOffState(NodeCommEventHandler nceh,
			SystemOnStatusData systemStatus, boolean isGraceful)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Returns null for any input, including null, without throwing.
	 */
	@Override
	public PlatformEventData parsePlatformEvent(byte[] rawEvent)
			throws PluginIllegalArgumentException {
		// not support, just return null
		return null;
	}

	@Override
	public byte[] getNodeSNMPEngineID() {
		// not support, return null
		return null;
	}

	@Override
	public boolean setNodeProperties(Properties nodeProperties)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		if (nodeProperties == null) {
			throw new PluginIllegalArgumentException();
		}
		// The boolean from SnmpContext.setProperties is returned unchanged to the caller.
		return setProperties(nodeProperties);
	}

	@Override
	public void getNodeCapabilities(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
        try {
        	// Same choice as getNodeSysInfo: engine configs first, otherwise
        	// GetCapabilityCallback, which also receives the health monitoring flag.
        	if (_engineConfigs != null) {
        		asyncGetCapability(nceh);
        	} else {
        		GetCapabilityCallback handler = new GetCapabilityCallback(supportHealthMonitoring);
        		handler.issue(nceh, this);
        	}
        } catch (Exception e) {
            // Unlike getNodeSysInfo, a failure is also logged as a warning before the handler gets
            // the wrapped exception.
            PluginLogger.warn("Got exception while run SNMP getNodeCapabilities, "
                + "operation aborted, e:" + e.getMessage());
            nceh.handleEvent(null, new PluginOperationFailedException(e
                    .getMessage()));
        }
	}

	@Override
	public void recycleNodeEventResource(NodeCommEventHandler nceh,
			String pefResource) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException(
					"callback handler is null");
		}
		// The resource string is ignored; the call completes with null data and null error, which
		// the handler sees as success.
		nceh.handleEvent(null, null);
	}

	@Override
	public void verifyEventRoute(NodeCommEventHandler nceh,
			InetAddress localAddress) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}
	
	@Override
	public void setNodeLocationInfo(NodeCommEventHandler nceh,
			LocationInfo info) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getStaticCUPSData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getLoadfactors(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setLoadfactors(NodeCommEventHandler nceh,
			Loadfactors loadfactors) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodePowerMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodePowerMeasurementEx(NodeCommEventHandler nceh,
			StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeAirflowMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeThermalMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		// Sources are tried in order: the inlet temperature engine config, then a THERMAL
		// capability with a non-null OID in snmpConfig, and otherwise the handler gets an
		// unsupported error.
		if (_engineConfigInletTemperature != null) {
			asyncGetInletTemperature(nceh);
		} else if (snmpConfig != null && 
				snmpConfig.getCapabilityContentByName("THERMAL") != null &&
				snmpConfig.getCapabilityContentByName("THERMAL").getOid() != null) {
			// GetInletTemperatureCallback reads the reading through this object; the THERMAL entry
			// is looked up twice in the condition above, once for null and once for its OID.
			GetInletTemperatureCallback handler = new GetInletTemperatureCallback();
			handler.issue(nceh, this);
		} else {
			nceh.handleEvent(null, new PluginUnsupportedOperationException());
		}
	}

	@Override
	public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
        // Same order as the thermal case: instant power engine config, then an INSTANT_POWER
        // capability OID in snmpConfig, else unsupported.
        if (_engineConfigInstantPower != null) {
            asyncGetInstantPower(nceh);
        } else if (snmpConfig != null && 
        		snmpConfig.getCapabilityContentByName("INSTANT_POWER") != null &&
            		 snmpConfig.getCapabilityContentByName("INSTANT_POWER").getOid() != null) {
        	GetInstantPowerCallback handler = new GetInstantPowerCallback();
        	handler.issue(nceh, this);
        } else {
            nceh.handleEvent(null, new PluginUnsupportedOperationException());
        }
	}

	@Override
	public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh,
			StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		// Hands over the shared static array with no SNMP request, so the answer is identical for
		// every device.
		nceh.handleEvent(thermalSamplingPeriods, null);
	}

	@Override
	public void setPowerSamplingPeriod(NodeCommEventHandler nceh,
			int samplingPeriod) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void removePowerSamplingPeriod(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh,
			int samplingPeriod, StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh,
			StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setThermalSamplingPeriod(NodeCommEventHandler nceh,
			int samplingPeriod) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}
		// Reports success for any samplingPeriod; the value is neither stored nor compared with
		// the 1 to 3600 range advertised above.
		nceh.handleEvent(null, null);
	}

	@Override
	public void removeThermalSamplingPeriod(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeSensorMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
		
	}

	@Override
	public void getNodePowerControlPolicy(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setNodePowerControlPolicy(NodeCommEventHandler nceh,
			ControlPolicy cp) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setNodePowerControlPolicyEx(NodeCommEventHandler nceh,
			ControlPolicy cp, StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void removeNodePowerControlPolicy(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}
	
	@Override
	public void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodePowerDrawRange(NodeCommEventHandler nceh,
			StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setNodePowerDrawRange(NodeCommEventHandler nceh,
			PowerDrawRange pdr) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}
	
	@Override
	public void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh,
			StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void disableCore(int disableCoreNumber, NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setNodePowerEfficientPolicy(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodesInGroup(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public String getGroupedNodePropertyNameForID() {
		return null;
	}

	@Override
	public String disableGroupPolicyMgmt(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		// The handler gets the unsupported error first, then the method returns null to the caller
		// directly.
		unSupportFunction(nceh);
		return null;
	}

	@Override
	public void getEnclosuresInGroup(NodeCommEventHandler nceh)
		throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getPSUPowerData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void executeNodePowerControl(NodeCommEventHandler nceh,
			PowerControlOption option) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}
	
	@Override
	public void getFanFailureMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

    public boolean isSnmpHealthMonitoringEnabled() {
        return supportHealthMonitoring;
    }

    public boolean isSnmpOutletControlEnabled() {
        return supportOutletControl;
    }

	/**
	 * Only the fallback branch checks nceh for null, through unSupportFunction; the engine path
	 * passes the handler on as given.
	 */
	public void getHealthData(NodeCommEventHandler nceh) 
			throws PluginIllegalArgumentException {
		if (_engineConfigHealth != null) {
			asyncGetHealthData(nceh);
		} else {
		    unSupportFunction(nceh);
		}
	}

	public void getInventoryInformationMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (_engineConfigInventory != null) {
			asyncGetInventory(nceh);
		} else {
		    unSupportFunction(nceh);
		}
	}

	@Override
	public void snmpWalk(NodeCommEventHandler nceh, String oid)
			throws PluginIllegalArgumentException {
		// The OID string is parsed by snmp4j before the try block, so a parse exception reaches
		// the caller instead of the handler.
		OID startOid = new OID(oid);
		VariableBinding vb = new VariableBinding();
		vb.setOid(startOid);
        SnmpBaseImpl snmp = null;
        SnmpPayloadReqBase snmpreq = null;
        try {
            snmp = getSnmpImpl();
            snmpreq = createSnmpReq();
            snmpreq.addVar(vb);
            // The walk starts from the single variable binding and its result object goes to the
            // handler as the data argument.
            nceh.handleEvent(snmp.walk(snmpreq, vb.getOid()), null);
            return;
        } catch (Exception e) {
			// Any failure while getting the SNMP implementation, building the request or walking
			// is logged, then reported as PluginOperationFailedException carrying the original
			// message.
			PluginLogger.error("Fail to snmp walk with " + e.toString());
			nceh.handleEvent(null, new PluginOperationFailedException(
					e.getMessage()));
        }
  	}

	@Override
	public void getOutletNumber(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
		// The PDU outlet control engine config gates reading the outlet count, reading outlet
		// state and setting outlet state alike.
		if (_engineConfigPduOutletControl != null) {
			asyncGetPduOutletNumber(nceh);
		} else {
		    unSupportFunction(nceh);
		}
	}

	@Override
	public void getOutletState(final int outletNumber,
			final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
		if (_engineConfigPduOutletControl != null) {
			// Only the handler is forwarded; outletNumber is not passed to asyncGetOutletState.
			asyncGetOutletState(nceh);
		} else {
		    unSupportFunction(nceh);
		}
	}

	@Override
	public void setOutletState(final int port, final String state,
			final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
		if (_engineConfigPduOutletControl != null) {
			// Port and state string are passed unchanged; their meaning and validation are left to
			// asyncSetOutletState.
			asyncSetOutletState(port, state, nceh);
		} else {
		    unSupportFunction(nceh);
		}
	}

	@Override
	public void getRealTimePduData(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
        // hasRealtimeData gates the realtime paths for PDU, CDU and UPS data alike; each then
        // calls its own device-specific async method.
        if (hasRealtimeData()) {
			asyncGetRealtimePduData(nceh);
        } else {
		    unSupportFunction(nceh);
		}
	}

	@Override
	public int getOutletPower(final int outletIndex)
			throws PluginIllegalArgumentException, PluginInitializationException {
		if (_engineConfigPduOutletMonitoring != null) {
			// The one synchronous reading in this class: it returns the value directly, and -1
			// signals that outlet monitoring is not configured rather than throwing.
			return syncGetOutletPower(outletIndex);
		} else {
			return -1;
		}
	}

	@Override
	public void getPDUHumidity(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		// The PDU and CDU humidity calls share the same engine config and the same async method.
		if (_engineConfigHumidity != null) {
			asyncGetHumidity(nceh);
		} else {
			unSupportFunction(nceh);
		}
	}

	@Override
	public void getPortStatus(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		// Port status is read only when its engine config exists; otherwise the handler gets the
		// unsupported error.
		if (_engineConfigPortStatus != null) {
			asyncGetPortStatus(nceh);
		} else {
			unSupportFunction(nceh);
		}
	}

	@Override
	public boolean isSlave() {
		// SNMP devices are never treated as slave devices.
		return false;
	}
	
	@Override
	public void getRealTimeCduData(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException, PluginInitializationException {
        if (hasRealtimeData()) {
			asyncGetRealtimeCduData(nceh);
        } else {
		    unSupportFunction(nceh);
		}
	}

	@Override
	public void getCDUHumidity(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (_engineConfigHumidity != null) {
			// Identical to getPDUHumidity, so both interfaces return the same humidity reading for
			// a device.
			asyncGetHumidity(nceh);
		} else {
			unSupportFunction(nceh);
		}
	}

	@Override
	public void getInstantaneousData(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
        if (hasRealtimeData()) {
			// The UPS instantaneous reading uses the same realtime gate as the PDU and CDU calls.
			asyncGetRealtimeUpsData(nceh);
        } else {
		    unSupportFunction(nceh);
		}
	}

	@Override
	public void getContactSensorState(final NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		// Contact sensor state is read only when its engine config exists; otherwise the handler
		// gets the unsupported error.
		if (_engineConfigContactSensors != null) {
			asyncGetContactSensors(nceh);
		} else {
			unSupportFunction(nceh);
		}
		
	}
}
