// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.snmplib;

import org.snmp4j.PDU;

public class SnmpV2CPayloadReq extends SnmpPayloadReqBase {
  public SnmpV2CPayloadReq() {
    super(new PDU());
  }
}
