// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.snmplib;

/** Called once for each asynchronous request, never on snmp4j's receiving thread. */
public interface SnmpGetResponseListener {
  /** On failure ctx.error is set; response is null unless the device answered. */
  void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx);
}
