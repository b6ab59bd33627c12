/*
 * Builds the node's capability set by checking, in deviceCapTypes order, each type whose
 * configured capability has an OID. issue queries the first such type asynchronously. onResponse
 * records a type if any binding lies under its OID, then queries the remaining types synchronously
 * in its loop. index and capability carry the current type between the two methods. The set goes
 * out through feedResult2UserHandler, which always passes null as the error, so failures only
 * leave types out.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetCapabilityCallback implements SnmpGetResponseListener
{

	NodeCommEventHandler userHandler;
	SnmpNodeMgmt node;
	SnmpBaseImpl snmpSession;
	SnmpDeviceConfig snmpConfig;
	NodeSysInfo info = null;
	int index = 0;
	SnmpDeviceConfig.Capability capability = null;
	NodeCapabilities SnmpNodeCapabilities = new NodeCapabilities();

	/**
	 * These names must match NodeCapabilityType constants, since onResponse converts them with
	 * valueOf.
	 */
	public final String[] deviceCapTypes = 
	{
		"INSTANT_POWER",
		"THERMAL",
	};
	
	private boolean supportHealthMonitoring = false; 

	public GetCapabilityCallback(boolean supportHealthMonitoring) 
	{
		this.supportHealthMonitoring = supportHealthMonitoring;
	}
	
	/**
	 * Adds MONITORING_HEALTH_CAPABILITY when enabled, and stores the set on the node before
	 * handing it to the caller.
	 */
	private void feedResult2UserHandler(NodeCapabilities snmpNodeCapabilities)
	{
		if(supportHealthMonitoring)
		{
			snmpNodeCapabilities.addCapability(NodeCapabilityType.MONITORING_HEALTH_CAPABILITY);
		}
		node.setCapabilityPortStatusMonitoring(snmpNodeCapabilities);
		userHandler.handleEvent(snmpNodeCapabilities, null);
	}
	
	
	public  void issue(NodeCommEventHandler callerCallback, SnmpNodeMgmt node)
	{
		userHandler = callerCallback;
		this.node = node;
		snmpConfig = node.getSnmpConfig();
		SnmpPayloadReqBase snmpreq = null;
		boolean hasContent=false;
		try
		{
			snmpSession = node.getSnmpImpl();
		    //assemble snmp request
			while(index<deviceCapTypes.length)
			{
				// The scan stops with index on the type being requested, which onResponse relies
				// on to know which type the response answers.
				if(null!=snmpConfig.getCapabilityContentByName(deviceCapTypes[index]))
				{
					capability = snmpConfig.getCapabilityContentByName(deviceCapTypes[index]);
					if(capability != null && capability.getOid() != null)
					{
						snmpreq = node.createSnmpReq();
						snmpreq.addVar(new OID(capability.getOid()).toIntArray());
						hasContent =true;
						break;
					}
				}
				index++;
			}	
			// With no configured type there is nothing to ask, so the set returns without SNMP
			// traffic, holding at most the health capability.
			if(!hasContent)
			{
				feedResult2UserHandler(SnmpNodeCapabilities);
				return;
			}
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
				PluginLogger.error("[" + node.address +  "] snmp transaction exception: " + e.getMessage());
				feedResult2UserHandler(SnmpNodeCapabilities);
				return;
			}				
		}
		catch(Exception e)
		{
			PluginLogger.error("[" + node.address + "] exception: " + e.getMessage());
			feedResult2UserHandler(SnmpNodeCapabilities);
		}
		
	}
	
	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx)
	{
		VariableBinding vb = null;
		NodeCapabilities snmpNodeCapabilities = new NodeCapabilities();
		// A failed response is dropped rather than reported, so the current type is simply not
		// added and the walk continues.
		if(ctx.error != null)
		{
			response = null;
		}
		
		else if(response.getErrorIndex() > 0 || response.getErrorStatus() != 0)
		{
			response = null;
		}
		
		while(index<deviceCapTypes.length)
		{
			if(capability != null && capability.getOid() != null && capability.getOid().length() != 0)
			{
				if(response != null)
				{
					String oid = capability.getOid();
					for(int i = 0 ; i < response.getVariableNumber(); i++ )
					{
						vb = response.getVariable(i);
						if(vb.isException())
							continue;
						
						if(vb.getOid().startsWith(new OID(oid)))
						{
							snmpNodeCapabilities.addCapability(NodeCapabilityType.valueOf(deviceCapTypes[index]));
							break;
						}
					}
				}
			}
			
			// Example with both types configured: the INSTANT_POWER response arrives at index 0,
			// and index becomes 1. THERMAL is then fetched synchronously and checked on the next
			// pass, and index 2 ends the walk.
			index++;			
			if(index==deviceCapTypes.length)
			{
				feedResult2UserHandler(snmpNodeCapabilities);
				return;				
			}
			else
			{
				// A type with no capability or OID sends nothing and is skipped on the next pass
				// by the check above.
				capability = snmpConfig.getCapabilityContentByName(deviceCapTypes[index]);
				if(capability != null && capability.getOid() != null)
				{
					//assemble and send snmp request
					SnmpPayloadReqBase snmpreq = null;
					try
					{
						snmpreq = node.createSnmpReq();
						snmpreq.addVar(new OID(capability.getOid()).toIntArray());
						
						if(capability.isFullOid())
							response = snmpSession.get(snmpreq);
						else
							response = snmpSession.getNext(snmpreq);
					}
					catch(Exception e)
					{
						// A failing synchronous request ends the walk and delivers the types found
						// so far.
						PluginLogger.error("[" + node.address +   "] snmp transaction exception: " + e.getMessage());
						feedResult2UserHandler(snmpNodeCapabilities);							
						return;
					}					
					
				}
			}			
			
		}			
	}	

}
