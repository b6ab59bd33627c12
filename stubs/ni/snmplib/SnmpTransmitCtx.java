// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.snmplib;

/** How an asynchronous request went. */
public class SnmpTransmitCtx {
  /** Null when the exchange succeeded. */
  public Exception error;
}
