// Stand-in for an SNMP device (a PDU, UPS or server that answers SNMP): it answers GET, GETNEXT
// and SET on a loopback UDP port for V1 and V2C (one community) and V3 (one user, SHA
// authentication and AES privacy), from a data file of "OID type value" lines, where type is
// integer, gauge, string or oid.
package device;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.SecurityProtocols.SecurityProtocolSet;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpDeviceAgent implements CommandResponder {
  private final TreeMap<OID, Variable> values = new TreeMap<>();
  private final OctetString community;
  private final DefaultUdpTransportMapping transport;
  private final Snmp snmp;

  /** Port 0 takes a free port; getPort tells which. user may be null for no V3 user. */
  public SnmpDeviceAgent(int port, Path dataFile, String community, String user,
      String authPassword, String privPassword) throws IOException {
    for (String line : Files.readAllLines(dataFile)) {
      String[] field = line.trim().split("\\s+", 3);
      if (field.length == 3 && !field[0].startsWith("#")) {
        values.put(new OID(field[0]), parse(field[1], field[2]));
      }
    }
    this.community = new OctetString(community);
    USM usm = new USM(new SecurityProtocols(SecurityProtocolSet.maxCompatibility),
        new OctetString(MPv3.createLocalEngineID()), 0);
    if (user != null) {
      usm.addUser(new UsmUser(new OctetString(user), AuthSHA.ID, new OctetString(authPassword),
          PrivAES128.ID, new OctetString(privPassword)));
    }
    MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
    dispatcher.addMessageProcessingModel(new MPv1());
    dispatcher.addMessageProcessingModel(new MPv2c());
    dispatcher.addMessageProcessingModel(new MPv3(usm));
    transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port));
    snmp = new Snmp(dispatcher, transport);
    snmp.addCommandResponder(this);
    snmp.listen();
  }

  private static Variable parse(String type, String value) {
    switch (type) {
      case "integer":
        return new Integer32(Integer.parseInt(value));
      case "gauge":
        return new Gauge32(Long.parseLong(value));
      case "string":
        return new OctetString(value);
      case "oid":
        return new OID(value);
      default:
        throw new IllegalArgumentException("Unknown type " + type + " in the data file");
    }
  }

  public int getPort() {
    return transport.getListenAddress().getPort();
  }

  public void close() throws IOException {
    snmp.close();
  }

  @Override
  public synchronized <A extends org.snmp4j.smi.Address> void processPdu(CommandResponderEvent<A> event) {
    PDU request = event.getPDU();
    boolean v1 = event.getMessageProcessingModel() == MPv1.ID;
    if (request == null || (event.getSecurityModel() != SecurityModel.SECURITY_MODEL_USM
        && !community.equals(new OctetString(event.getSecurityName())))) {
      return;
    }
    PDU response = (PDU) request.clone();
    response.setType(PDU.RESPONSE);
    for (int i = 0; i < response.size(); i++) {
      VariableBinding vb = response.get(i);
      int error = answer(request.getType(), vb, v1);
      if (error != PDU.noError) {
        // An error answers with the request's own bindings.
        response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(error);
        response.setErrorIndex(i + 1);
        break;
      }
    }
    try {
      event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
          event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
          event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
    } catch (MessageException e) {
      System.err.println("Could not answer: " + e.getMessage());
    }
    event.setProcessed(true);
  }

  /** Fills the binding in, or gives the error status (V1 has no exception values). */
  private int answer(int type, VariableBinding vb, boolean v1) {
    // For SET this agent accepts only Integer32 values and stores them under any OID, including
    // OIDs not in the data file. It also stores each binding as soon as that binding is checked,
    // so an error in a later binding leaves the earlier ones changed. A standard SNMP agent
    // applies a SET to all its bindings or to none.
    if (type == PDU.SET) {
      if (!(vb.getVariable() instanceof Integer32)) {
        return v1 ? PDU.badValue : PDU.wrongType;
      }
      values.put(vb.getOid(), vb.getVariable());
      return PDU.noError;
    }
    Variable value;
    if (type == PDU.GETNEXT) {
      Map.Entry<OID, Variable> next = values.higherEntry(vb.getOid());
      value = next == null ? Null.endOfMibView : next.getValue();
      if (next != null) {
        vb.setOid(next.getKey());
      }
    } else if (type == PDU.GET) {
      // This agent gives noSuchObject for every missing OID, while an SNMPv2 agent gives
      // noSuchInstance when the object exists but the instance does not.
      value = values.getOrDefault(vb.getOid(), Null.noSuchObject);
    } else {
      // GETBULK gets genErr here, though a V2C or V3 agent answers it.
      return PDU.genErr;
    }
    if (v1 && value instanceof Null) {
      return PDU.noSuchName;
    }
    vb.setVariable(value);
    return PDU.noError;
  }

  /** Arguments: port, data file, community, and optionally a V3 user, its auth and priv passwords. */
  public static void main(String[] args) throws Exception {
    if (args.length != 3 && args.length != 6) {
      System.err.println("usage: SnmpDeviceAgent PORT DATA-FILE COMMUNITY [V3-USER AUTH-PASSWORD PRIV-PASSWORD]");
      System.exit(2);
    }
    SnmpDeviceAgent agent = new SnmpDeviceAgent(Integer.parseInt(args[0]), Path.of(args[1]), args[2],
        args.length == 6 ? args[3] : null, args.length == 6 ? args[4] : null,
        args.length == 6 ? args[5] : null);
    System.out.println("SNMP device on 127.0.0.1/" + agent.getPort() + " answering from " + args[1]);
    Thread.currentThread().join();
  }
}
