/*
 * Identifies which configured device entry matches a node by probing SNMP values. Entries for the
 * node's entity type are tried in list order. Within an entry, each term OID is queried and its
 * value validated; every term must pass, and the first failing term moves on to the next entry.
 * issue sends the first request asynchronously, and onResponse continues with synchronous requests
 * in a loop, sharing configIndex, ruleOidIndex, curOid and curTerm as cursor state. The outcome
 * reaches _nceh as true with the matched entry stored on the node, or as an exception.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import java.io.IOException;
import java.util.List;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpContext;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class ConnectCallback extends SnmpContext.SnmpCommGetCallback
{

	SnmpNodeMgmt node;
	SnmpBaseImpl snmpSession;
	
	SnmpDeviceConfig curConfig;
	List<SnmpDeviceConfig> configList;
	/**
	 * issue never resets these cursor fields, so a walk starts at the first entry and first term
	 * only on a fresh instance.
	 */
	int configIndex = 0;
	String[] curRuleOidSet;
	int ruleOidIndex = 0;
	String curOid = null;
	SnmpDeviceConfig.Term curTerm = null;
		
	@Override
	public void issue(NodeCommEventHandler nceh, SnmpContext srcobj)
	{
		super.issue(nceh, srcobj);
		node = (SnmpNodeMgmt)srcobj;
		SnmpPayloadReqBase snmpreq = null;
		
		try
		{
			snmpSession = node.getSnmpImpl();			
			// A null or empty entry list ends the run with a failure before any SNMP traffic.
			configList= SnmpConfig.readConfig(node.entityType);
			if(configList == null || configList.isEmpty())
			{
				PluginLogger.debug("[" + node.address + "] Invalid configuration. No entry is found.");
				_nceh.handleEvent(null, new PluginOperationFailedException("Invalid configuration, No entry is found."));
				return;
			}
			curConfig = configList.get(configIndex);
			curRuleOidSet = curConfig.getTermOidSet();
			if(curRuleOidSet == null || curRuleOidSet.length == 0)
			{
				PluginLogger.debug("[" + node.address +   "] Invalid configuration, no rule is found in entry.");
				_nceh.handleEvent(null, new PluginOperationFailedException("Invalid configuration, no rule is found in entry."));
				return;				
			}
			
			curOid = curRuleOidSet[ruleOidIndex];
			curTerm = curConfig.getTermByOid(curOid);
			if(curTerm == null)
			{
				PluginLogger.debug("[" + node.address +   "] Invalid configuration, no term is found in rule.");
				_nceh.handleEvent(null, new PluginOperationFailedException("Invalid configuration, no term is found in rule."));
				return;
			}
			
		    //assemble snmp request
			snmpreq = node.createSnmpReq();
			snmpreq.addVar(new OID(curOid).toIntArray());
			// A full-OID term asks for that exact object; otherwise getNext returns the first
			// object after the prefix, which onResponse accepts when its OID still starts with the
			// prefix.
			if(curTerm.isFullOid()){
				snmpSession.asynGet(snmpreq, this, null);
			}
			else
				snmpSession.asynGetNext(snmpreq, this, null);
		}
		catch(Exception e)
		{
			// Any exception while reading config or building the request is reported with result
			// false instead of null.
			_nceh.handleEvent(false, new PluginOperationFailedException("Cannot identify entity."));
		}
		
	}
	
	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx)
	{
		SnmpPayloadReqBase request = null;
		
		// Timeouts become PluginCommunicationException, and other errors fail the run. The
		// exception is an END_OF_MIBVIEW operation failure, which falls through to the ordinary
		// response checks below.
		if(ctx.error != null)
		{
			if(ctx.error instanceof SnmpCommunicationException){
				SnmpCommunicationException e = (SnmpCommunicationException)ctx.error;
				if(e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT){
					PluginLogger.trace("[" + node.address +   "] Communiction exception. Error message: " + ctx.error.getMessage());					
					_nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
					return;
				}
			}
			if(!(ctx.error instanceof PluginOperationFailedException &&
					((PluginOperationFailedException)ctx.error).getOperationFailureReason() == PluginOperationFailureReason.END_OF_MIBVIEW)){
			    	PluginLogger.trace("[" + node.address +  "] Operation faile exception from snmp lib. But Endofmibview is ignored");
					_nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
					return;
			}
		}
		
		if(response.getErrorIndex() > 0 || response.getErrorStatus() != 0)
		{
			_nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
			return;
		}
		
		VariableBinding vb = null;
		
		// Each pass judges the current response against curTerm, then either finishes or fetches
		// the next term synchronously and loops. Responses fetched here are judged only by their
		// bindings; the ctx and error-status checks above apply to the first response alone.
		while(true)
		{
			Boolean found = false;
			for(int i = 0 ; i < response.getVariableNumber(); i++ )
			{
				vb = response.getVariable(i);
				if(vb.isException())
					continue;
				
				// Only the first non-exception binding under the queried prefix decides; the loop
				// stops there even when validation fails.
				if(vb.getOid().startsWith(new OID(curOid)))
				{
					String value = vb.getVariable().toString();
					if(curTerm.validateValue(value)){
						found = true;
					}
					break;
				}
			}
			
			if(!found){
				
				// The pre-increment both advances and detects exhaustion: with 3 entries, a
				// mismatch in entry 2 makes configIndex 3, equal to the size, so identification
				// fails.
				if(++configIndex == configList.size())
				{
		    		PluginLogger.trace( "[" + node.address +   "] No config entry matches entity" );
					_nceh.handleEvent(null, new PluginOperationFailedException("Identify entity failed. No config entry matches entity."));
					return;
				}
				else
				{	
					curConfig = configList.get(configIndex);
					curRuleOidSet = curConfig.getTermOidSet();
					ruleOidIndex = 0;
					
					if(curRuleOidSet == null || curRuleOidSet.length == 0)
					{
			    		PluginLogger.trace("[" + node.address +   "] no oid found in terms." );
						_nceh.handleEvent(null, new PluginOperationFailedException("Invalid configuration, no oid found in terms."));
						return;
					}						
			
				}
			}
			else if(ruleOidIndex + 1 == curRuleOidSet.length){
				// The capability, power and temperature callbacks later read this stored entry
				// through getSnmpConfig.
				node.setSnmpConfig(curConfig);
				_nceh.handleEvent(true, null);
				return;
			}
			else
				++ruleOidIndex;

			// At this point ruleOidIndex points either at term 0 of a new entry or at the next
			// term of the same entry.
			curOid = curRuleOidSet[ruleOidIndex];
			curTerm = curConfig.getTermByOid(curOid);
			try{
				request = node.createSnmpReq();
			}catch(IOException e){
				PluginLogger.error("[" + node.address +   "] snmp can not create snmp request exception: " + e.getMessage());
				_nceh.handleEvent(null, new PluginOperationFailedException("Can not create snmp request. Failed to identify entity. Error message: " + e.getMessage()));
				return;
			}
			

			request.addVar(new OID(curOid).toIntArray());
			
			try
			{
				if(curTerm.isFullOid()){
					response = snmpSession.get(request);
				}
				else
					response = snmpSession.getNext(request);
			}
			catch(Exception ex)
			{
				PluginLogger.trace("[" + node.address +   "] snmp transaction exception: " + ex.getMessage());
				_nceh.handleEvent(null, new PluginOperationFailedException("Snmplib exception. Failed to identify entity. Error message: " + ex.getMessage()));
				return;
			}				
		}	

	}
}
