/*
 * getConfigFilePath turns the com.intel.dcm.configfile system property into the location of
 * BelvaRexConfig.xml. tryLoadConfig only checks that this file parses, while readConfig parses it
 * into one SnmpDeviceConfig per matching <entry>. Each entry yields rule terms (an OID, a fullOID
 * flag and regular expressions) and capabilities (prefix, suffix, OID, scale, parser, fahrenheit).
 * A term or capability without its own fullOID takes the entry's flag. The tag helpers look only
 * at direct children and match names ignoring case.
 */
package belvarex;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static configuration for the SNMP plug-in: the node properties it accepts, the capabilities it
 * advertises, and the parser for BelvaRexConfig.xml.
 */
public class SnmpConfig {

  // remember the value of the thermal sensor number max
  // default value is -1 thermal sensor instance has not been set
  public static int thermalSensorNum = -1;
  /* 
   * ConversionTable
   * Key:suffix
   * Value:Scale
   * 
   */
  // remember the OIDs which may need to do unit conversion
  // default key-value is null
  public static Hashtable<String, Float> ConversionTable = new Hashtable<String, Float>();
  /**
   * Name of the system property holding the DCM user config path; the next constants rewrite that
   * path into the plug-in file path.
   */
  public static final String DcmConfigFile = "com.intel.dcm.configfile";
  public static final String BelvaRexConfigRelativeFilePath = "bin//plugins//";
  public static final String DcmConfigRelativeFilePathInLinux = "conf/user.config.xml";
  public static final String DcmConfigRelativeFilePathInWin = "conf\\user.config.xml";
  public static final String BelvaRexConfigFilename = "BelvaRexConfig.xml";

  /**
   * Each PropertyEx pairs a name with options; only address and protocol are mandatory, the
   * protocol choices are the same V1, V2C and V3 strings as the constants below, and both
   * passwords are write-only and hidden.
   */
  public static final PropertyEx[] SnmpProperties = {
      new PropertyEx("SNMP_COMMUNITY_STRING"),
      new PropertyEx("SNMP_USER"),
      new PropertyEx("SNMP_ADDRESS", new Option(OptionType.MANDATORY, "True")),
      new PropertyEx("SNMP_PROTOCOL", new Option(OptionType.MANDATORY, "True"), new Option(OptionType.SELECTION, "V1|V2C|V3")),
      new PropertyEx("SNMP_AUTHENTICATION_PASSWORD", new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"), new Option(OptionType.HIDDEN, "True")),
      new PropertyEx("SNMP_ENCRYPTION_PASSWORD", new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"), new Option(OptionType.HIDDEN, "True")),
      new PropertyEx("SNMP_AUTHENTICATION_PROTOCOL", new Option(OptionType.ACCESS_MODE, "READ_WRITE")),
      new PropertyEx("SNMP_ENCRYPTION_PROTOCOL", new Option(OptionType.ACCESS_MODE, "READ_WRITE")),

      new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),

      new PropertyEx("PLATFORM_ID", new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"), new Option(OptionType.UNIQUE, "True")),
      new PropertyEx("DEVICE_TYPE", new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "UNKNOWN")),
      new PropertyEx("DEVICE_MODEL", new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "UNKNOWN")),
      new PropertyEx("REQUESTED_TIMEOUT", new Option(OptionType.ACCESS_MODE, "READ_WRITE"), new Option(OptionType.DEFAULT, "2")),
      new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
      new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
      new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
      new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
      new PropertyEx(EntityProperty.IDRAC_TAG.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
      new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
      new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
      new PropertyEx(EntityProperty.BMC_GUID.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
      new PropertyEx(EntityProperty.OUTLET_NUM.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
      new PropertyEx(EntityProperty.PHASE_NUM.toString(), new Option(OptionType.ACCESS_MODE, "READ_ONLY")),
      
      new PropertyEx(EntityProperty.DISTINGUISHED_NAME.toString(), new Option(OptionType.ACCESS_MODE, "READ_WRITE")),
      new PropertyEx(EntityProperty.DIMENSION.toString(), new Option(OptionType.ACCESS_MODE, "READ_WRITE")),
      new PropertyEx(EntityProperty.LOCATION.toString(), new Option(OptionType.ACCESS_MODE, "READ_WRITE")),
      new PropertyEx(EntityProperty.VENDOR_HINT.toString(), new Option(OptionType.ACCESS_MODE, "READ_WRITE")),
  };

  /**
   * Filled once by the static block with the group, instant power and thermal capability types.
   */
  public static NodeCapabilities pluginCapability;
  public static final String SnmpV2C = "V2C";
  public static final String SnmpV3 = "V3";
  public static final String SnmpV1 = "V1";

  static {
    pluginCapability = new NodeCapabilities();
    pluginCapability.addCapability(NodeCapabilityType.GROUP);
    pluginCapability.addCapability(NodeCapabilityType.INSTANT_POWER);
    pluginCapability.addCapability(NodeCapabilityType.THERMAL);
  }

  /**
   * Tag names parseConfigFile looks for under <capabilities>, in this order; the first four are
   * the types GetNodeSysInfoCallback reads as node info.
   */
  public static final String[] capabilityTypes = {"DEVICE_MODEL", "PLATFORM_ID",
      "ASSET_TAG", "DEVICE_TYPE", "INSTANT_POWER", "THERMAL", "HEALTH", "GROOVY"};

  /**
   * Parses the file only to check that it can be read; the document is discarded.
   */
  public static void tryLoadConfig() {
    String BelvaRexConfigPath = getConfigFilePath();

    //Try to load config file
    try {
      getConfigDocument(BelvaRexConfigPath);
    } catch (ParserConfigurationException | SAXException | IOException e) {
      PluginLogger.error("Fail to read SNMP plug-in configuration file, system exit, file: " + BelvaRexConfigPath);
      // Ends the whole Java process with status 1, not just the plug-in.
      System.exit(1);
    }
  }

  /**
   * Derives the plug-in config path from the DCM user config path. For example,
   * "/opt/dcm/conf/user.config.xml" becomes "/opt/dcm/bin//plugins//BelvaRexConfig.xml". The
   * Windows form is checked first. If neither form occurs, the file name is appended to the
   * unchanged path.
   */
  public static String getConfigFilePath() {
    String BelvaRexConfigPath;

    //Acquire Snmp plugin config path based on Dcm config path.
    String DcmConfigPath = System.getProperty(SnmpConfig.DcmConfigFile);
    if (DcmConfigPath != null) {
      //Replace user config file name with default config file name for snmp plugin.
      if (DcmConfigPath.contains(SnmpConfig.DcmConfigRelativeFilePathInWin)) {
        BelvaRexConfigPath = DcmConfigPath.replace(SnmpConfig.DcmConfigRelativeFilePathInWin,
            SnmpConfig.BelvaRexConfigRelativeFilePath);
      } else {
        BelvaRexConfigPath = DcmConfigPath.replace(SnmpConfig.DcmConfigRelativeFilePathInLinux,
            SnmpConfig.BelvaRexConfigRelativeFilePath);
      }
      BelvaRexConfigPath = BelvaRexConfigPath.concat(SnmpConfig.BelvaRexConfigFilename);
    } else {
      //Fall back to the plug-in config file name relative to the working directory.
      BelvaRexConfigPath = SnmpConfig.BelvaRexConfigFilename;
    }

    return BelvaRexConfigPath;
  }

  /**
   * Re-derives the path and reparses the file on every call; a null typeFilter keeps every entry.
   */
  public static List<SnmpDeviceConfig> readConfig(String typeFilter) throws PluginOperationFailedException {
    List<SnmpDeviceConfig> deviceConfigList;
    String BelvaRexConfigPath = getConfigFilePath();

    //Parse config file     
    deviceConfigList = parseConfigFile(BelvaRexConfigPath, typeFilter);
    return deviceConfigList;
  }

  /**
   * Throws the parser's own exceptions; tryLoadConfig exits on them, while parseConfigFile wraps
   * them.
   */
  public static Document getConfigDocument(String configPath) throws ParserConfigurationException, SAXException, IOException {
    File fXmlFile = new File(configPath);
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    // Do not resolve external entities while parsing the config file.
    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbFactory.setXIncludeAware(false);
    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    Document doc = dBuilder.parse(fXmlFile);

    doc.getDocumentElement().normalize();
    return doc;
  }

  private static List<SnmpDeviceConfig> parseConfigFile(String fXmlFilePath, String typeFilter)
          throws PluginOperationFailedException {
    try {
      Document doc = getConfigDocument(fXmlFilePath);

      // getElementsByTagName finds <entry> elements at any depth in document order and matches the
      // name exactly, unlike the helpers below, which ignore case.
      NodeList entryList = doc.getElementsByTagName("entry");
      LinkedList<SnmpDeviceConfig> deviceConfigList = new LinkedList<>();

      for (int entryIndex = 0; entryIndex < entryList.getLength(); entryIndex++) {
        // New a device config entry
        SnmpDeviceConfig deviceConfig = new SnmpDeviceConfig();
        Node entryNode = entryList.item(entryIndex);

        if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
          // Get the type under entry node
          if (typeFilter != null) {
            // A missing <type> counts as "Node" and the compare ignores case, so filter "pdu"
            // keeps <type>PDU</type>.
            Node type = getChildNodeByTagName("type", entryNode, true);
            //<type> is optional tag. If not existed, treat as general node.
            String typeStr = type == null ? "Node" : type.getTextContent();
            if (!typeStr.equalsIgnoreCase(typeFilter)) {
              continue;
            }
          }

          // Get fullOID flag under entry node. It is the default for the terms and capabilities
          // of this entry that have no <fullOID> of their own.
          Boolean isEntryFullOID = true;
          // Only text equal to "true" in any case turns this on; a missing tag or other text such
          // as "yes" leaves it false.
          Node entryFullOID = getChildNodeByTagName("fullOID", entryNode, true);
          if (entryFullOID != null && entryFullOID.getTextContent() != null
                  && entryFullOID.getTextContent().equalsIgnoreCase("true")) {
            isEntryFullOID = true;
          } else {
            isEntryFullOID = false;
          }

          // Get the rule under entry node
          Node ruleNode = getChildNodeByTagName("rule", entryNode, true);

          // Iterate the rule term list
          List<Node> termNodeList = getChildNodesByTagName("term", ruleNode);
          // An entry needs at least one term; with no <rule> at all, ruleNode is null and the term
          // lookup throws, which the catch below also turns into PluginOperationFailedException.
          if (termNodeList.isEmpty()) {
            throw new PluginOperationFailedException("Invalid configuration. Zero term below rule");
          }

          for (int termIndex = 0; termIndex < termNodeList.size(); termIndex++) {
            Node termNode = termNodeList.get(termIndex);
            // At most one <OID> per term is allowed; a second one throws.
            Node oidNode = getChildNodeByTagName("OID", termNode, true);

            // Default use <entry>'s fullOID if current the <term> has no <fullOID> sibling.
            Node termFullOID = getChildNodeByTagName("fullOID", termNode, false);
            // The term's <fullOID> is read with chkUnique off, so the first one wins and extras
            // are ignored; when absent, the entry flag applies.
            Boolean isTermFullOID = true;
            if (termFullOID == null || termFullOID.getTextContent() == null) {
              isTermFullOID = isEntryFullOID;
            } else {
              if (termFullOID.getTextContent().equalsIgnoreCase("true")) {
                isTermFullOID = true;
              } else {
                isTermFullOID = false;
              }
            }

            // Iterate the regexp list for a term
            List<Node> regExpNodeList = getChildNodesByTagName("regexp", termNode);
            LinkedList<String> regExpList = new LinkedList<>();
            for (int regExpIndex = 0; regExpIndex < regExpNodeList.size(); regExpIndex++) {
              Node regExpNode = regExpNodeList.get(regExpIndex);
              String regExp = regExpNode.getTextContent();
              try {
                // Each pattern is compiled only to reject bad syntax; the raw text is what gets
                // stored. A term with no <regexp> gets an empty list.
                Pattern.compile(regExp);
              } catch (Exception e) {
                throw new PluginOperationFailedException("Invalid configuration. Invalid regular express: " + regExp);
              }
              regExpList.add(regExpNode.getTextContent());
            }

            // A term without <OID> leaves oidNode null, and this call then throws into the catch
            // below.
            deviceConfig.addRuleTerm(oidNode.getTextContent(), isTermFullOID, regExpList);
          }

          // A missing <capabilities> leaves this null, so the first lookup below throws and the
          // read fails.
          Node capabilitiesNode = getChildNodeByTagName("capabilities", entryNode, true);
          // Iterate the capabilities 
          for (int index = 0; index < SnmpConfig.capabilityTypes.length; index++) {
            // Types absent from the file are skipped; names match ignoring case.
            Node capabilityNode = getChildNodeByTagName(SnmpConfig.capabilityTypes[index], capabilitiesNode, true);
            if (capabilityNode == null) {
              continue;
            }
            Node capabilityPrefixNode = getChildNodeByTagName("prefix", capabilityNode, true);
            Node capabilitySuffixNode = getChildNodeByTagName("suffix", capabilityNode, true);
            Node capabilityOidNode = getChildNodeByTagName("OID", capabilityNode, true);
            Node capabilityScaleNode = getChildNodeByTagName("scale", capabilityNode, true);
            Node capabilityFullOIDNode = getChildNodeByTagName("fullOID", capabilityNode, true);
            Node capabilityParserNode = getChildNodeByTagName("parser", capabilityNode, true);
            Node capabilityFahrenheitNode = getChildNodeByTagName("fahrenheit", capabilityNode, true);

            // As long as one of capability items shown, this capability is available.
            if (capabilityPrefixNode == null && capabilitySuffixNode == null && capabilityOidNode == null) {
              // A capability with only scale, parser, fullOID or fahrenheit children is rejected.
              throw new PluginOperationFailedException("Invalid configuration. No child below "
                      + SnmpConfig.capabilityTypes[index] + " entry");
            }

            // Default use <entry>'s fullOID if current the <capabilities> has no fullOID sibling.
            Boolean isCapabilityFullOID = true;
            // Same fallback as for terms, but here a second <fullOID> throws because chkUnique is
            // on.
            if (capabilityFullOIDNode == null || capabilityFullOIDNode.getTextContent() == null) {
              isCapabilityFullOID = isEntryFullOID;
            } else {
              if (capabilityFullOIDNode.getTextContent().equalsIgnoreCase("true")) {
                isCapabilityFullOID = true;
              } else {
                isCapabilityFullOID = false;
              }
            }

            // Missing text tags become empty strings; fahrenheit stays null when absent, and
            // otherwise Boolean.parseBoolean makes only "true" in any case true.
            deviceConfig.addCapability(SnmpConfig.capabilityTypes[index], isCapabilityFullOID,
                    capabilityPrefixNode == null ? "" : capabilityPrefixNode.getTextContent(),
                    capabilitySuffixNode == null ? "" : capabilitySuffixNode.getTextContent(),
                    capabilityOidNode == null ? "" : capabilityOidNode.getTextContent(),
                    capabilityScaleNode == null ? "" : capabilityScaleNode.getTextContent(),
                    capabilityParserNode == null ? "" : capabilityParserNode.getTextContent(),
                    capabilityFahrenheitNode == null ? null : Boolean.parseBoolean(capabilityFahrenheitNode.getTextContent()));
          }

          // Add the yield device config into its list.
          deviceConfigList.add(deviceConfig);
        }

      }

      return deviceConfigList;

    } catch (Exception e) {
      // Every failure, including the PluginOperationFailedExceptions thrown above, is logged and
      // rethrown as a new one carrying only the message, so one bad entry fails the whole read.
      PluginLogger.error("Fail to read SNMP plug-in configuration file: " + fXmlFilePath);
      PluginLogger.error(e.getClass().getName());
      throw new PluginOperationFailedException(e.getMessage());
    }

  }

  /**
   * Scans only the direct children of parentNode for elements whose name matches sTag ignoring
   * case, returning null when none match. With chkUnique the scan runs to the end and a second
   * match throws, for example two <prefix> under <THERMAL>; without it the first match is
   * returned.
   */
  private static Node getChildNodeByTagName(String sTag, Node parentNode, boolean chkUnique)
          throws PluginOperationFailedException {
    Node retNode = null;

    Node node = parentNode.getFirstChild();
    while (node != null) {
      if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase(sTag)) {
        if (retNode != null) {
          throw new PluginOperationFailedException("Invalid configuration. Bad " + sTag + " number below parent entry");
        } else {
          retNode = node;
          if (!chkUnique) {
            break;
          }
        }
      }
      node = node.getNextSibling();
    }

    return retNode;
  }

  /**
   * Collects every direct child element matching sTag ignoring case, in document order, and
   * returns an empty list when none match.
   */
  private static List<Node> getChildNodesByTagName(String sTag, Node parentNode) {
    LinkedList<Node> retList = new LinkedList<>();

    Node node = parentNode.getFirstChild();
    while (node != null) {
      if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase(sTag)) {
        retList.add(node);
      }
      node = node.getNextSibling();
    }

    return retList;
  }
}
