// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.snmplib;

import org.snmp4j.PDUv1;

public class SnmpV1PayloadReq extends SnmpPayloadReqBase {
  public SnmpV1PayloadReq() {
    super(new PDUv1());
  }
}
