/*
 * Checks how SnmpConfig finds BelvaRexConfig.xml and turns its <entry> elements into
 * SnmpDeviceConfig objects, and checks the regexp and scale rules of SnmpDeviceConfig itself. Each
 * reading test writes its XML under a temporary folder and points the DcmConfigFile system
 * property at a host config path beside it. The @After method clears that property so later tests
 * read the default path again.
 */
package belvarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules of BelvaRexConfig.xml, as SnmpConfig reads them into SnmpDeviceConfig entries. */
public class SnmpConfigTest {
  /**
   * The smallest valid pieces: one term with an OID and no regexp, so it accepts any value, and
   * one capability with an OID. Tests add the part they vary, so only that part can make the read
   * fail.
   */
  private static final String RULE = "<rule><term><OID>1.3.6.1.2.1.1.2.0</OID></term></rule>";
  private static final String CAPABILITIES =
      "<capabilities><DEVICE_MODEL><OID>1.3.6.1.2.1.1.1.0</OID></DEVICE_MODEL></capabilities>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void useDefaultConfig() {
    System.clearProperty(SnmpConfig.DcmConfigFile);
  }

  /** Writes the config where the host's config file, tmp/conf/user.config.xml, points to it. */
  static void writeConfig(File root, String entries) throws IOException {
    File plugins = new File(root, "bin/plugins");
    plugins.mkdirs();
    Files.writeString(new File(plugins, "BelvaRexConfig.xml").toPath(), "<config>" + entries + "</config>");
    // The host config file itself is never created; only its path counts, and
    // root/conf/user.config.xml leads to root/bin//plugins//BelvaRexConfig.xml, the file written
    // just above.
    System.setProperty(SnmpConfig.DcmConfigFile, new File(root, "conf/user.config.xml").getPath());
  }

  private List<SnmpDeviceConfig> read(String typeFilter, String... entries) throws Exception {
    // With entries a and b this gives <entry>a</entry><entry>b</entry>; with a single entry the
    // join adds nothing.
    writeConfig(tmp.getRoot(), "<entry>" + String.join("</entry><entry>", entries) + "</entry>");
    return SnmpConfig.readConfig(typeFilter);
  }

  @Test
  public void configPathFollowsTheHostConfigFile() {
    // With the property unset only the bare file name comes back, so the file is resolved against
    // the working directory.
    assertEquals("BelvaRexConfig.xml", SnmpConfig.getConfigFilePath());
    System.setProperty(SnmpConfig.DcmConfigFile, "/opt/dcm/conf/user.config.xml");
    // The expected path keeps everything above the conf folder, here /opt/dcm/, and appends
    // bin//plugins//BelvaRexConfig.xml with its doubled slashes.
    assertEquals("/opt/dcm/bin//plugins//BelvaRexConfig.xml", SnmpConfig.getConfigFilePath());
    System.setProperty(SnmpConfig.DcmConfigFile, "C:\\dcm\\conf\\user.config.xml");
    // Backslash paths work too: the kept part C:\dcm\ keeps its backslashes, while the appended
    // part still uses //.
    assertEquals("C:\\dcm\\bin//plugins//BelvaRexConfig.xml", SnmpConfig.getConfigFilePath());
  }

  @Test
  public void typeFilterIgnoresCaseAndAnUntypedEntryIsANode() throws Exception {
    String[] entries = {"<type>PDU</type>" + RULE + CAPABILITIES, RULE + CAPABILITIES,
        "<type>ups</type>" + RULE + CAPABILITIES};
    // The filter ignores case, so pdu finds the PDU entry and UPS finds the ups one; the entry
    // without <type> is found only by Node, CDU finds nothing, and a null filter keeps all three.
    assertEquals(1, read("pdu", entries).size());
    assertEquals(1, read("Node", entries).size());
    assertEquals(1, read("UPS", entries).size());
    assertEquals(0, read("CDU", entries).size());
    assertEquals(3, read(null, entries).size());
  }

  @Test
  public void fullOidOfTermsAndCapabilitiesDefaultsToTheEntry() throws Exception {
    // The first entry sets fullOID TRUE, which its first term and THERMAL inherit, while their own
    // fullOID overrides it: yes reads as false just as false does. The second entry sets nothing,
    // so everything in it defaults to false.
    List<SnmpDeviceConfig> configs = read(null,
        "<fullOID>TRUE</fullOID><rule><term><OID>1.1</OID></term><term><OID>1.2</OID><fullOID>yes</fullOID></term></rule>"
            + "<capabilities><THERMAL><OID>1.3</OID></THERMAL>"
            + "<INSTANT_POWER><OID>1.4</OID><fullOID>false</fullOID></INSTANT_POWER></capabilities>",
        "<rule><term><OID>1.1</OID></term></rule><capabilities><THERMAL><OID>1.3</OID></THERMAL></capabilities>");
    SnmpDeviceConfig first = configs.get(0);
    // Term OIDs keep the file order, 1.1 before 1.2.
    assertArrayEquals(new String[] {"1.1", "1.2"}, first.getTermOidSet());
    assertTrue(first.getTermByOid("1.1").isFullOid());
    assertFalse(first.getTermByOid("1.2").isFullOid());
    assertTrue(first.getCapabilityContentByName("THERMAL").isFullOid());
    assertFalse(first.getCapabilityContentByName("INSTANT_POWER").isFullOid());
    assertFalse(configs.get(1).getTermByOid("1.1").isFullOid());
    assertFalse(configs.get(1).getCapabilityContentByName("THERMAL").isFullOid());
  }

  @Test
  public void capabilityWithoutOidIsMadeOfItsTexts() throws Exception {
    SnmpDeviceConfig config = read(null, RULE + "<capabilities><device_type><prefix>PDU</prefix></device_type>"
        + "<THERMAL><OID>1.3</OID><fahrenheit>True</fahrenheit></THERMAL></capabilities>").get(0);
    // The tag device_type is found as DEVICE_TYPE, so capability names are stored in upper case.
    // With no OID its value is prefix plus the empty suffix, here PDU.
    SnmpDeviceConfig.Capability type = config.getCapabilityContentByName("DEVICE_TYPE");
    assertNull(type.getOid());
    assertEquals("PDU", type.getPrefix() + type.getSuffix());
    assertNull(type.getFahrenheit());
    // fahrenheit True in mixed case reads as true, while the capability without the tag gives
    // null.
    assertTrue(config.getCapabilityContentByName("THERMAL").getFahrenheit());
    assertNull(config.getCapabilityContentByName("HEALTH"));
  }

  @Test
  public void oneInvalidEntryRejectsTheWholeFile() {
    // Each invalid case is placed after a valid entry, so a bad later entry must still reject the
    // whole file. The cases are: a rule with no term, an entry with no capabilities, a capability
    // with no OID and no text, a regexp that does not compile, THERMAL given twice in different
    // case, and a scale that is not a number.
    String[] invalid = {
        "<rule></rule>" + CAPABILITIES,
        RULE,
        RULE + "<capabilities><THERMAL><scale>2</scale></THERMAL></capabilities>",
        "<rule><term><OID>1.1</OID><regexp>(</regexp></term></rule>" + CAPABILITIES,
        RULE + "<capabilities><THERMAL><OID>1.1</OID></THERMAL><thermal><OID>1.2</OID></thermal></capabilities>",
        RULE + "<capabilities><THERMAL><OID>1.1</OID><scale>ten</scale></THERMAL></capabilities>"};
    for (String entry : invalid) {
      // The entry text is the assertion message, so a failure names the case that did not throw.
      assertThrows(entry, PluginOperationFailedException.class, () -> read(null, RULE + CAPABILITIES, entry));
    }
  }

  @Test
  public void termAcceptsAValueThatOneOfItsRegexpsFinds() {
    SnmpDeviceConfig config = new SnmpDeviceConfig();
    config.addRuleTerm("1.1", true, List.of());
    // Patterns are found, not fully matched: PDU\d is found inside Rack PDU2 16A, while ^APC is
    // anchored to the start and fits neither value.
    config.addRuleTerm("1.2", true, List.of("^APC", "PDU\\d"));
    assertTrue(config.getTermByOid("1.1").validateValue("anything"));
    assertTrue(config.getTermByOid("1.2").validateValue("Rack PDU2 16A"));
    assertFalse(config.getTermByOid("1.2").validateValue("Rack UPS"));
  }

  @Test
  public void scaleMultipliesAndRoundsOrLeavesTheValue() {
    SnmpDeviceConfig config = new SnmpDeviceConfig();
    config.addCapability("INSTANT_POWER", true, "", "", "1.1", "0.1", "", null);
    config.addCapability("THERMAL", true, "", "", "1.2", "", "", null);
    // 4506 times 0.1 is 450.6, which rounds to 451; the empty scale string stores no scale, so 23
    // comes back unchanged.
    assertEquals(451, config.scalizeValue("INSTANT_POWER", 4506));
    assertEquals(23, config.scalizeValue("THERMAL", 23));
  }
}
