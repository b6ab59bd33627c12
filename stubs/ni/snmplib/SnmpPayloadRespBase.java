// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

/** A device's response. */
public class SnmpPayloadRespBase {
  final PDU pdu;

  SnmpPayloadRespBase(PDU pdu) {
    this.pdu = pdu;
  }

  /** The 1-based index of the binding in error, or 0. */
  public int getErrorIndex() {
    return pdu.getErrorIndex();
  }

  public int getErrorStatus() {
    return pdu.getErrorStatus();
  }

  public int getVariableNumber() {
    return pdu.size();
  }

  public VariableBinding getVariable(int index) {
    return pdu.get(index);
  }
}
