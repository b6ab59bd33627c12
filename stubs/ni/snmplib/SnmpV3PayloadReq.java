// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.snmplib;

import org.snmp4j.ScopedPDU;

public class SnmpV3PayloadReq extends SnmpPayloadReqBase {
  public SnmpV3PayloadReq() {
    super(new ScopedPDU());
  }
}
