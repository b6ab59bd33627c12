// Stand-in for the host's SNMP session library: a small replacement that hands on to snmp4j.
package ni.snmplib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * A node's SNMP settings, read from its properties, and the session opened with them. The nodes
 * that plug-ins make extend it.
 */
public class SnmpContext extends SnmpProfileEngine {
  private static final Map<String, OID> PROTOCOLS = Map.of("MD5", AuthMD5.ID, "SHA", AuthSHA.ID,
      "SHA256", AuthHMAC192SHA256.ID, "DES", PrivDES.ID, "AES", PrivAES128.ID,
      "AES256", PrivAES256.ID);

  public String address;
  public String entityType;
  public String deviceModel;

  private String version;
  private Target<Address> target;
  private UsmUser user;
  private SnmpBaseImpl snmpImpl;

  /** A request, once the device answered, hands the node on to the callback's issue. */
  public abstract static class SnmpCommGetCallback implements SnmpGetResponseListener {
    protected NodeCommEventHandler _nceh;

    public void issue(NodeCommEventHandler nceh, SnmpContext srcobj) {
      _nceh = nceh;
    }
  }

  public SnmpContext(Properties nodeProperties) throws PluginIllegalArgumentException {
    setProperties(nodeProperties);
  }

  /**
   * Reads SNMP_ADDRESS (host or host/port, port 161 by default), SNMP_PROTOCOL (V1, V2C or V3),
   * SNMP_COMMUNITY_STRING, the V3 user with its protocols and passwords, and REQUESTED_TIMEOUT in
   * seconds (2 by default). The open session is closed; the next call opens one with these.
   */
  public synchronized boolean setProperties(Properties props)
      throws PluginIllegalArgumentException {
    String addr = props.getProperty("SNMP_ADDRESS");
    String ver = props.getProperty("SNMP_PROTOCOL");
    if (addr == null || ver == null || !ver.matches("V1|V2C|V3")) {
      throw new PluginIllegalArgumentException("SNMP_ADDRESS and SNMP_PROTOCOL (V1, V2C or V3) are required");
    }
    UsmUser usmUser = null;
    Target<Address> tgt;
    try {
      Address udp = new UdpAddress(addr.contains("/") ? addr : addr + "/161");
      if (ver.equals("V3")) {
        OctetString name = new OctetString(props.getProperty("SNMP_USER", ""));
        OID auth = protocol(props, "SNMP_AUTHENTICATION_PROTOCOL");
        OID priv = protocol(props, "SNMP_ENCRYPTION_PROTOCOL");
        usmUser = new UsmUser(name, auth, password(props, "SNMP_AUTHENTICATION_PASSWORD"), priv,
            password(props, "SNMP_ENCRYPTION_PASSWORD"));
        tgt = new UserTarget<>(udp, name, new byte[0], auth == null ? SecurityLevel.NOAUTH_NOPRIV
            : priv == null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV);
      } else {
        tgt = new CommunityTarget<>(udp, new OctetString(props.getProperty("SNMP_COMMUNITY_STRING", "public")));
        tgt.setVersion(ver.equals("V1") ? SnmpConstants.version1 : SnmpConstants.version2c);
      }
      tgt.setTimeout(1000L * Integer.parseInt(props.getProperty("REQUESTED_TIMEOUT", "2")));
      tgt.setRetries(0);
    } catch (IllegalArgumentException e) {
      throw new PluginIllegalArgumentException("Bad SNMP_ADDRESS or REQUESTED_TIMEOUT: " + e.getMessage());
    }

    if (snmpImpl != null) {
      snmpImpl.close();
      snmpImpl = null;
    }
    address = addr;
    version = ver;
    target = tgt;
    user = usmUser;
    return true;
  }

  private static OID protocol(Properties props, String key) throws PluginIllegalArgumentException {
    String name = props.getProperty(key, "");
    OID id = PROTOCOLS.get(name.toUpperCase());
    if (id == null && !name.isEmpty()) {
      throw new PluginIllegalArgumentException("Unknown " + key + ": " + name);
    }
    return id;
  }

  private static OctetString password(Properties props, String key) {
    String password = props.getProperty(key);
    return password == null ? null : new OctetString(password);
  }

  /** The node's session, opened on first use. */
  public synchronized SnmpBaseImpl getSnmpImpl() throws IOException {
    if (snmpImpl == null) {
      snmpImpl = new SnmpBaseImpl(target, user);
    }
    return snmpImpl;
  }

  /** An empty request of the node's SNMP version. */
  public SnmpPayloadReqBase createSnmpReq() throws IOException {
    switch (version) {
      case "V1":
        return new SnmpV1PayloadReq();
      case "V3":
        return new SnmpV3PayloadReq();
      default:
        return new SnmpV2CPayloadReq();
    }
  }

  public void asyncConnect(NodeCommEventHandler nceh, SnmpCommGetCallback callback) {
    callback.issue(nceh, this);
  }

  public void asyncDiscover(NodeCommEventHandler nceh, SnmpCommGetCallback callback) {
    callback.issue(nceh, this);
  }
}
