/*
 * Reads the node's instantaneous power through the INSTANT_POWER capability of the configuration
 * chosen at identification. issue sends one asynchronous get or getNext. onResponse turns the
 * answer into a single whole-number reading or an error for the handler: timeouts become
 * PluginCommunicationException, and everything else becomes PluginOperationFailedException. The
 * configured parser may reduce string values before parsing, and the configuration scales the
 * result before delivery.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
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
 * The class to collect the power consumption of the snmp managed node.
 */
public class GetInstantPowerCallback implements SnmpGetResponseListener
{
	NodeCommEventHandler userHandler;
	SnmpNodeMgmt node;
	SnmpBaseImpl snmpSession;
	SnmpDeviceConfig snmpConfig;
	SnmpDeviceConfig.Capability capability = null;
	
	public  void issue(NodeCommEventHandler callerCallback, SnmpNodeMgmt node)
	{		
		userHandler = callerCallback;
		this.node = node;
		this.snmpConfig = node.getSnmpConfig();
		
		SnmpBaseImpl snmpSession = null;
		SnmpPayloadReqBase snmpreq = null;

		try
		{
			snmpSession = node.getSnmpImpl();

		    //assemble snmp request
			snmpreq = node.createSnmpReq();
			// If the configuration lacks INSTANT_POWER, this line throws and the outer catch
			// reports the failure.
			capability = snmpConfig.getCapabilityContentByName("INSTANT_POWER");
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
		InstantaneousPowerData instantPower = new InstantaneousPowerData();
		
		// Only a SnmpCommunicationException with reason TIME_OUT becomes a communication error;
		// any other error, including other communication reasons, is an operation failure.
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
		
		// A non-zero error status or a positive error index from the device fails the request,
		// with no detail beyond the log.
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
			// The first binding whose OID starts with the configured OID is used, so a getNext
			// under a prefix still matches; later bindings are ignored.
			if(vb.getOid().startsWith(new OID(oid)))
			{	
				int data;
				
				String strv = vb.getVariable().toString();
				
				if(vb.getVariable() instanceof Integer32 || vb.getVariable() instanceof UnsignedInteger32){
					data = vb.getVariable().toInt();
					
				}
				else if (vb.getVariable() instanceof OctetString){
					
				    // For strings, the parser extracts the numeric text when one is configured; a
				    // null result is reported as 0 rather than as an error.
				    String parser = capability.getParser();
					
					if(parser != null){						
						
						strv = node.parseResult(parser, strv);	
					}
					if(strv != null){
						float tempValueFloat;
						try {
							// Text that is not a number, such as "n/a", fails the request.
							tempValueFloat = Float.parseFloat(strv);
						} catch (NumberFormatException e) {
							userHandler.handleEvent(null, new PluginOperationFailedException("Invalid instant power value: " + strv));
							return;
						}
						try {
							// Rounds half up: "150.5" gives 151 and "150.4" gives 150. BigDecimal
							// rejects NaN and infinity, and the value is then truncated by a cast
							// instead.
							BigDecimal roundRet = new BigDecimal(tempValueFloat);
							data = roundRet.setScale(0, RoundingMode.HALF_UP).intValue();
						} catch (Exception e) {
							data =(int) tempValueFloat;
						}
						
					}
					else
						data = 0;
					
				}
				else {
					userHandler.handleEvent(null, new PluginOperationFailedException("Invalid variable type"));
					return;					
				}
				
                // Scaling is applied to the rounded integer, so any fractional part is already
                // lost at this point.
                data = node.getSnmpConfig().scalizeValue("INSTANT_POWER", data);
                instantPower.data = data;
				
				userHandler.handleEvent(instantPower, null);
				return;				
				
			}
		}
		
		// Reached when the response has no binding under the configured OID.
		userHandler.handleEvent(null, new PluginOperationFailedException("No instant power found in response."));
		
	}

}
