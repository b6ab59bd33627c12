/*
 * Adapts an SnmpBaseImpl session to the SnmpConn interface by wrapping a single OID in a request
 * payload that matches the configured SNMP version and handing it to the session asynchronously.
 * Walk results go straight to the caller's handler. Set results are first checked here, then
 * reported to the handler as success or a PluginOperationFailedException. The parameter setters do
 * nothing.
 */
package belvarex;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.IOException;

import ni.ext.session.snmp.SnmpConn;
import ni.ext.session.snmp.SnmpParam;
import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;
import ni.snmplib.SnmpV1PayloadReq;
import ni.snmplib.SnmpV2CPayloadReq;
import ni.snmplib.SnmpV3PayloadReq;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SnmpConnImpl implements SnmpConn
{
    /**
     * Every walk and set is sent through this session.
     */
    private SnmpBaseImpl snmpSession = null;
    /**
     * Chooses the payload class in both switch statements and is matched exactly against "V1",
     * "V2C" and "V3".
     */
    private String version;
    
    public SnmpConnImpl(SnmpBaseImpl snmpSession, String version) 
    {
        this.snmpSession = snmpSession;
        this.version = version;
    }
    
    @Override
    public void asyncWalk(OID oId, NodeCommEventHandler nceh) throws PluginInitializationException, IOException 
    {   
        // The walk starts from a binding that carries only the OID and no value.
        VariableBinding vb = new VariableBinding();
        vb.setOid(oId);
        
        SnmpPayloadReqBase req = null;
        // Any other version string leaves req null when it is passed to the session.
        switch(version)
        {
        case "V1":
            req = new SnmpV1PayloadReq();
            req.addVar(vb);
            break;
        case "V2C":
            req = new SnmpV2CPayloadReq();
            req.addVar(vb);
            break;
        case "V3":
            req = new SnmpV3PayloadReq();
            req.addVar(vb);
            break;
        }
        
        snmpSession.asynWalk(req, nceh);
    }
   

    /**
     * The bodies of these setters are empty, so calling them changes no state in this object.
     */
    @Override
    public void setV1Param(String ipAddress, int port, String communityString, int snmpTimeout) throws IOException {
    }
    @Override
    public void setV2CParam(String ipAddress, int port, String communityString, int snmpTimeout) throws IOException {
    }
    @Override
    public void setV3Param(String ipAddress, int port, String user, String authAlg, String authPass, String privAlg,
                           String privPass, int snmpTimeout) throws IOException, PluginInitializationException, SnmpCommunicationException, PluginIllegalArgumentException {
    }
    @Override
    public void setParam(SnmpParam param) throws IOException, PluginInitializationException, SnmpCommunicationException, PluginIllegalArgumentException {
    }
    @Override
    public void asyncSet(OID oId, Object value, NodeCommEventHandler nceh) throws PluginInitializationException,
                                                                                 IOException
    {
        VariableBinding vb = null;
        
        // Only Integer values are accepted, matched by exact class name; for example, 5 becomes
        // Integer32(5). Any other type leaves vb null and ends in the IOException below, and a
        // null value fails at getClass with a NullPointerException.
        if(value.getClass().getName().equals("java.lang.Integer"))
        {
            Integer iValue = (Integer)value;
            vb = new VariableBinding(oId, new Integer32(iValue.intValue()));
        }

        if (vb == null)
            throw new IOException("unkonw Object type when post snmp set operation");
        

        SnmpPayloadReqBase req = null;
        // This is the same version switch as in asyncWalk, so an unknown version again leaves req
        // null.
        switch(version)
        {
        case "V1":
            req = new SnmpV1PayloadReq();
            req.addVar(vb);
            break;
        case "V2C":
            req = new SnmpV2CPayloadReq();
            req.addVar(vb);
            break;
        case "V3":
            req = new SnmpV3PayloadReq();
            req.addVar(vb);
            break;
        }
        
        // A transport error in ctx is checked before the response is read. After that, a positive
        // error index or a nonzero error status is reported as a failure carrying the status
        // number. Only when both are zero does the handler get (null, null).
        snmpSession.asynSet(req, (SnmpPayloadRespBase response, SnmpTransmitCtx ctx) ->
        {
            if(ctx.error != null)
            {
                nceh.handleEvent(null, new PluginOperationFailedException("Response error:"+ctx.error.getMessage()));
                return;
            }
            else if(response.getErrorIndex() > 0 || response.getErrorStatus() != 0)
            {
                nceh.handleEvent(null, new PluginOperationFailedException("Response error:"+response.getErrorStatus()));
                return;
            }
            nceh.handleEvent(null, null);
            return;
        },null);
    }
}
