// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.ext.session.snmp;

public class SnmpParam {
}
