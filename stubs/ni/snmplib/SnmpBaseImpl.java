// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.snmplib;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ni.snmplib.SnmpCommunicationException.SnmpCommunicationExceptionReason;

import org.snmp4j.MessageDispatcher;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.SecurityProtocols.SecurityProtocolSet;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A node's SNMP session. The asynchronous calls send from a worker thread of their own and answer
 * there, so a listener may make blocking calls.
 */
public class SnmpBaseImpl {
  private static final ExecutorService WORKERS = Executors.newCachedThreadPool(task -> {
    Thread thread = new Thread(task, "snmp-request");
    thread.setDaemon(true);
    return thread;
  });

  private final Snmp snmp;
  private final Target<Address> target;

  SnmpBaseImpl(Target<Address> target, UsmUser user) throws IOException {
    this.target = target;
    snmp = new Snmp(new DefaultUdpTransportMapping());
    if (user != null) {
      USM usm = new USM(new SecurityProtocols(SecurityProtocolSet.maxCompatibility),
          new OctetString(MPv3.createLocalEngineID()), 0);
      usm.addUser(user);
      MessageDispatcher dispatcher = snmp.getMessageDispatcher();
      dispatcher.removeMessageProcessingModel(dispatcher.getMessageProcessingModel(MPv3.ID));
      dispatcher.addMessageProcessingModel(new MPv3(usm));
    }
    snmp.listen();
  }

  void close() {
    try {
      snmp.close();
    } catch (IOException e) {
      PluginLogger.warn("Closing the SNMP session to " + target.getAddress() + ": " + e.getMessage());
    }
  }

  public SnmpPayloadRespBase get(SnmpPayloadReqBase req) throws IOException, SnmpCommunicationException {
    return send(req.pdu, PDU.GET);
  }

  public SnmpPayloadRespBase getNext(SnmpPayloadReqBase req) throws IOException, SnmpCommunicationException {
    return send(req.pdu, PDU.GETNEXT);
  }

  public void asynGet(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object handle) {
    asyn(req, PDU.GET, listener);
  }

  /** At the end of the MIB view ctx.error is END_OF_MIBVIEW, and the response is given too. */
  public void asynGetNext(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object handle) {
    asyn(req, PDU.GETNEXT, listener);
  }

  public void asynSet(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object handle) {
    asyn(req, PDU.SET, listener);
  }

  /** The bindings under root, in order, by GETNEXT from the request's PDU. */
  public List<VariableBinding> walk(SnmpPayloadReqBase req, OID root)
      throws IOException, SnmpCommunicationException {
    List<VariableBinding> bindings = new ArrayList<>();
    PDU pdu = (PDU) req.pdu.clone();
    for (OID next = root;;) {
      pdu.clear();
      pdu.add(new VariableBinding(next));
      PDU response = send(pdu, PDU.GETNEXT).pdu;
      if (response.getErrorStatus() != PDU.noError || response.size() == 0) {
        return bindings;
      }
      VariableBinding vb = response.get(0);
      if (vb.isException() || !vb.getOid().startsWith(root)) {
        return bindings;
      }
      bindings.add(vb);
      next = vb.getOid();
    }
  }

  /** Walks under the request's first OID and hands the list, or the failure, to the handler. */
  public void asynWalk(SnmpPayloadReqBase req, NodeCommEventHandler nceh) {
    WORKERS.execute(() -> {
      List<VariableBinding> bindings;
      try {
        bindings = walk(req, req.pdu.get(0).getOid());
      } catch (Exception e) {
        nceh.handleEvent(null, e);
        return;
      }
      nceh.handleEvent(bindings, null);
    });
  }

  private void asyn(SnmpPayloadReqBase req, int type, SnmpGetResponseListener listener) {
    WORKERS.execute(() -> {
      SnmpTransmitCtx ctx = new SnmpTransmitCtx();
      SnmpPayloadRespBase response = null;
      try {
        response = send(req.pdu, type);
        if (type == PDU.GETNEXT && response.pdu.getVariableBindings().stream()
            .anyMatch(vb -> Null.endOfMibView.equals(vb.getVariable()))) {
          ctx.error = new PluginOperationFailedException("End of MIB view",
              PluginOperationFailureReason.END_OF_MIBVIEW);
        }
      } catch (Exception e) {
        ctx.error = e;
      }
      listener.onResponse(response, ctx);
    });
  }

  private SnmpPayloadRespBase send(PDU request, int type) throws IOException, SnmpCommunicationException {
    PDU pdu = (PDU) request.clone();
    pdu.setType(type);
    ResponseEvent<Address> event = snmp.send(pdu, target);
    if (event.getResponse() == null) {
      throw new SnmpCommunicationException(SnmpCommunicationExceptionReason.TIME_OUT,
          "No answer from " + target.getAddress());
    }
    return new SnmpPayloadRespBase(event.getResponse());
  }
}
