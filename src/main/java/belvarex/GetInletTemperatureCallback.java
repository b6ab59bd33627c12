/*
 * Reads one inlet temperature from the node using the THERMAL capability of its identified
 * configuration. issue sends a single asynchronous get or getNext. onResponse maps a timeout to
 * PluginCommunicationException and other errors to PluginOperationFailedException. It then
 * converts the first binding under the configured OID to a whole number, applies the config's
 * scaling and optional Fahrenheit conversion, and reports it. The node must already hold a
 * configuration, since both methods read getSnmpConfig.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.VariableBinding;

/**
 * The class to monitor the temperature of snmp managed node.
 */
public class GetInletTemperatureCallback implements SnmpGetResponseListener
{
	NodeCommEventHandler userHandler;
	SnmpNodeMgmt node;
	SnmpBaseImpl snmpSession;
	SnmpDeviceConfig snmpConfig;

	SnmpDeviceConfig.Capability capability = null;
	
	public void issue(NodeCommEventHandler callerCallback, SnmpNodeMgmt node)
	{
		userHandler = callerCallback;
		this.node = node;
		snmpConfig = node.getSnmpConfig();


		SnmpBaseImpl snmpSession = null;
		SnmpPayloadReqBase snmpreq = null;
		try
		{
			snmpSession = node.getSnmpImpl();
			
		    //assemble snmp request
			snmpreq = node.createSnmpReq();
			// A configuration without a THERMAL capability throws here, and the outer catch
			// reports it as an operation failure.
			capability = snmpConfig.getCapabilityContentByName("THERMAL");
			snmpreq.addVar(new OID(capability.getOid()).toIntArray());
			
		    //send snmp request
			try
			{
				if(capability.isFullOid())
					snmpSession.asynGet(snmpreq, this, null);
				else
					snmpSession.asynGetNext(snmpreq, this, null);
			}
			catch(Exception e)
			{
				PluginLogger.error("[" + this.node.address +   "] snmp lib exception: " + e.getMessage());
				userHandler.handleEvent(null, new PluginOperationFailedException(e.getMessage()));		
				return;
			}
		}
		catch(Exception e)
		{
			PluginLogger.error("[" + this.node.address +   "] snmp lib exception: " + e.getMessage());
			userHandler.handleEvent(null, new PluginOperationFailedException(e.getMessage()));						
		}
	}
	
	@Override
	public  void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx)
	{
		VariableBinding vb = null;
		ThermalMeasurementData mData = new ThermalMeasurementData();
		
		// Transport errors are handled before the response payload is read.
		if(ctx.error != null)
		{
			PluginLogger.trace("[" + node.address +   "] snmp error. Error message: " + ctx.error.getMessage());
			if(ctx.error instanceof SnmpCommunicationException){
				SnmpCommunicationException e = (SnmpCommunicationException)ctx.error;
				if(e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT){
					userHandler.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
					return;
				}
			}
			userHandler.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
			return;
		}
		
		if(response.getErrorIndex() > 0 || response.getErrorStatus() != 0)
		{
			PluginLogger.trace("[" + node.address +   "] snmp error. Error index: " + response.getErrorIndex());
			userHandler.handleEvent(null, new PluginOperationFailedException());
			return;
		}

		String oid = capability.getOid();

		for(int i = 0 ; i < response.getVariableNumber(); i++)
		{
			vb = response.getVariable(i);
			// The first binding whose OID starts with the configured OID is taken, which covers
			// the object a getNext returns beneath a prefix.
			if(vb.getOid().startsWith(new OID(oid)))
			{
				int data;
				
				String strv = vb.getVariable().toString();
				
				// Integer SNMP types are used as they are; strings go through the optional parser,
				// and a null parse result becomes 0.
				if(vb.getVariable() instanceof Integer32 || vb.getVariable() instanceof UnsignedInteger32){
					data = vb.getVariable().toInt();
					
				}
				else if (vb.getVariable() instanceof OctetString){
					
				    String parser = capability.getParser();
					
					if(parser != null){						
						
						strv = node.parseResult(parser, strv);
					}
					if(strv != null){
						float tempValueFloat;
						try {
							// Unparseable text fails the request instead of reporting a value.
							tempValueFloat = Float.parseFloat(strv);
						} catch (NumberFormatException e) {
							userHandler.handleEvent(null, new PluginOperationFailedException("Invalid temperature value: " + strv));
							return;
						}
						try {
							// Rounds half up to whole degrees: "23.5" gives 24 and "23.4" gives
							// 23. NaN or infinite values make BigDecimal throw, and the fallback
							// cast then gives 0 for NaN.
							BigDecimal roundRet = new BigDecimal(tempValueFloat);
							data = roundRet.setScale(0, RoundingMode.HALF_UP).intValue();
						} catch (Exception e) {
							data =(int)tempValueFloat;
						}
						
					}
					else
						data = 0;
					
				}
				else {
					userHandler.handleEvent(null, new PluginOperationFailedException("Invalid variable type"));
					return;					
				}
				
                // Scaling runs before the Fahrenheit conversion, which works on the scaled whole
                // number: 77 becomes round(45 / 1.8) = 25, and 100 becomes round(37.8) = 38.
                data = node.getSnmpConfig().scalizeValue("THERMAL", data);			
				Boolean isFahrenheit = capability.getFahrenheit();
				if(isFahrenheit != null && isFahrenheit){
					data = (int)Math.round((data - 32)/1.8);
				}
				// A single sample fills current, average, minimum and maximum with the same value.
				mData.currentValue = data;
				mData.avgValue = mData.currentValue;
				mData.minValue = mData.maxValue = mData.currentValue;
				userHandler.handleEvent(mData, null);
				return;
			}
		}
		
		// Reached when no binding lies under the configured OID.
		userHandler.handleEvent(null, new PluginOperationFailedException("No temperature found in response."));
		
	}

}
