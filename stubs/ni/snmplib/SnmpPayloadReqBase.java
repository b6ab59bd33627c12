// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/** The bindings of a request; SnmpBaseImpl sets its type as it sends it. */
public class SnmpPayloadReqBase {
  final PDU pdu;

  protected SnmpPayloadReqBase(PDU pdu) {
    this.pdu = pdu;
  }

  public void addVar(int[] oid) {
    pdu.add(new VariableBinding(new OID(oid)));
  }

  public void addVar(VariableBinding vb) {
    pdu.add(vb);
  }
}
