/*
 * Runs each SnmpNodeMgmt operation end to end over UDP loopback. The device is an SnmpDeviceAgent
 * answering the sample PDU data plus two extra values, and the nodes are made through the
 * BelvaRexMgmt singleton. The agent and the singleton live for the whole class: they are created
 * in @BeforeClass and dropped in @AfterClass. A test that writes its own config is followed by
 * clearing DcmConfigFile, so the next test reads the default BelvaRexConfig.xml. Node operations
 * answer through a NodeCommEventHandler: event() blocks on that callback, and result() and
 * failure() split it into the value or the exception.
 */
package belvarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.Vendor;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import device.SnmpDeviceAgent;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Every node job over loopback, against the device stand-in answering the sample data, through
 * nodes that BelvaRexMgmt makes.
 */
public class SnmpNodeMgmtTest {
  /** Beside the sample PDU: a power reading as text, and a temperature in tenths of a degree F. */
  private static final String TEXT_VALUES = "1.3.6.1.4.1.99999.1.1.0 string Power: 450.5 W\n"
      + "1.3.6.1.4.1.99999.1.2.0 integer 770\n";
  /** UPS entries: the first runs off the end of the MIB, the second reads the text values. */
  private static final String TEST_CONFIG = "<entry><type>UPS</type>"
      + "<rule><term><OID>1.3.6.1.9</OID><fullOID>false</fullOID></term></rule><capabilities/></entry>"
      + "<entry><type>UPS</type><fullOID>true</fullOID><rule><term><OID>1.3.6.1.2.1.1.1.0</OID>"
      + "<regexp>ePDU</regexp></term></rule><capabilities>"
      + "<INSTANT_POWER><OID>1.3.6.1.4.1.99999.1.1.0</OID><parser>[0-9.]+</parser></INSTANT_POWER>"
      + "<THERMAL><OID>1.3.6.1.4.1.99999.1.2.0</OID><scale>0.1</scale><fahrenheit>true</fahrenheit></THERMAL>"
      + "</capabilities></entry>"
      + "<entry><type>CDU</type><rule><term><OID>1.3.6.1.2.1.1.1.0</OID><regexp>^Chiller</regexp></term>"
      + "</rule><capabilities/></entry>";

  /**
   * One folder serves the whole class because the agent's data file must outlive single tests;
   * configs written by tests all land on the same path and replace each other.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static SnmpDeviceAgent device;

  /**
   * Lets a test pass a node method reference such as node::connect, or a lambda, that takes the
   * handler and may throw the plug-in's checked exceptions.
   */
  interface Call {
    void run(NodeCommEventHandler nceh) throws Exception;
  }

  @BeforeClass
  public static void startDevice() throws Exception {
    Path data = tmp.newFile("device.txt").toPath();
    // The sample file is read relative to the working directory, so the tests must run from the
    // project root; TEXT_VALUES is appended after its content.
    Files.writeString(data, Files.readString(Path.of("stubs/device/pdu.txt")) + TEXT_VALUES);
    // The community, user and passwords match those that properties() and readsOverV3 send, so
    // both V2C and V3 requests are answered.
    device = new SnmpDeviceAgent(0, data, "public", "operator", "authpass1", "privpass1");
    // Every node is made through the singleton, so it must exist before any test runs.
    BelvaRexMgmt.init();
  }

  @AfterClass
  public static void stopDevice() throws Exception {
    device.close();
    BelvaRexMgmt.fina();
  }

  @After
  public void useShippedConfig() {
    System.clearProperty(SnmpConfig.DcmConfigFile);
  }

  private static Properties properties(int port, String... more) {
    Properties props = new Properties();
    props.setProperty("SNMP_ADDRESS", "127.0.0.1/" + port);
    props.setProperty("SNMP_PROTOCOL", "V2C");
    props.setProperty("SNMP_COMMUNITY_STRING", "public");
    props.setProperty("REQUESTED_TIMEOUT", "1");
    // more must hold name and value pairs; an odd count makes the last name read past the array's
    // end.
    for (int i = 0; i < more.length; i += 2) {
      props.setProperty(more[i], more[i + 1]);
    }
    return props;
  }

  private static SnmpNodeMgmt node(String entityType, String... more) throws Exception {
    return (SnmpNodeMgmt) BelvaRexMgmt.getInstance().createNode(entityType, properties(device.getPort(), more));
  }

  private static SnmpNodeMgmt connected(String entityType, String... more) throws Exception {
    SnmpNodeMgmt node = node(entityType, more);
    // connect must report true with no exception before the node is handed back.
    assertEquals(true, result(node::connect));
    return node;
  }

  /** What the handler was given: the result and the exception. */
  private static Object[] event(Call call) throws Exception {
    CompletableFuture<Object[]> reply = new CompletableFuture<>();
    // The first callback completes the future with the result and the exception; any later
    // callback is ignored because complete does nothing once the future is done.
    call.run((result, e) -> reply.complete(new Object[] {result, e}));
    // Waits at most 20 seconds, so a node that never calls back fails the test with a
    // TimeoutException instead of hanging it.
    return reply.get(20, TimeUnit.SECONDS);
  }

  private static Object result(Call call) throws Exception {
    Object[] event = event(call);
    // Any exception given to the handler fails the test here.
    assertNull(event[1]);
    return event[0];
  }

  private static Exception failure(Call call) throws Exception {
    // Gives null when the call succeeded; callers test it with instanceof, which is false for
    // null, or read its message.
    return (Exception) event(call)[1];
  }

  /** A device that refuses every request with a general error and error index 0. */
  private static SnmpDeviceAgent refusingDevice() throws Exception {
    // The agent has an empty data file and no V3 user. The override answers every request with a
    // copy of it turned into a RESPONSE with genErr, and the error index stays 0 as the request
    // carried it.
    return new SnmpDeviceAgent(0, tmp.newFile().toPath(), "public", null, null, null) {
      @Override
      public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        // The clone keeps the request ID and bindings, so the manager can pair the reply with its
        // request.
        PDU response = (PDU) event.getPDU().clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.genErr);
        try {
          event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
              event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
              event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
          // processPdu declares no checked exception, so the MessageException is wrapped in an
          // unchecked one.
          throw new IllegalStateException(e);
        }
      }
    };
  }

  private static void useTestConfig() throws Exception {
    // Only the property is undone by the @After method; the written file stays until another
    // config replaces it.
    SnmpConfigTest.writeConfig(tmp.getRoot(), TEST_CONFIG);
  }

  @Test
  public void connectAndDiscoverIdentifyTheDevice() throws Exception {
    // A non-null config after connect shows that an entry of the default config matched the
    // device; discoverConnect on a fresh node must report true as well.
    assertNotNull(connected("PDU").getSnmpConfig());
    assertEquals(true, result(node("PDU")::discoverConnect));
  }

  @Test
  public void readsDeviceInformation() throws Exception {
    SnmpNodeMgmt node = connected("PDU");
    NodeSysInfo info = (NodeSysInfo) result(node::getNodeSysInfo);
    assertEquals("Eaton Metered ePDU 16A", info.deviceModel);
    // After getNodeSysInfo the node also keeps the model string in its deviceModel field.
    assertEquals("Eaton Metered ePDU 16A", node.deviceModel);
    assertEquals("rack12-pdu-a", info.nodePlatformId);
    assertEquals("PDU", info.deviceType);
    // The asset tag is expected as an empty string, not null.
    assertEquals("", info.assetTag);
    assertEquals(Vendor.EATON, info.vendor);
  }

  @Test
  public void findsTheCapabilitiesTheDeviceAnswers() throws Exception {
    // GROUP, which the plug-in as a whole offers, is not among what this device answers.
    Object capabilities = result(connected("PDU")::getNodeCapabilities);
    assertEquals(EnumSet.of(NodeCapabilityType.INSTANT_POWER, NodeCapabilityType.THERMAL),
        ((NodeCapabilities) capabilities).getCapabilities());
  }

  @Test
  public void readsPowerAndTemperature() throws Exception {
    SnmpNodeMgmt node = connected("PDU");
    assertEquals(450, ((InstantaneousPowerData) result(node::getNodeInstantaneousPowerData)).data);
    ThermalMeasurementData thermal = (ThermalMeasurementData) result(node::getNodeThermalMeasurement);
    // A single reading gives current, average, minimum and maximum the same value, 23.
    assertArrayEquals(new int[] {23, 23, 23, 23},
        new int[] {thermal.currentValue, thermal.avgValue, thermal.minValue, thermal.maxValue});
  }

  @Test
  public void readsOverV3() throws Exception {
    // SHA authentication and AES privacy use the user and passwords the agent was built with; the
    // other defaults from properties() stay set.
    SnmpNodeMgmt node = connected("PDU", "SNMP_PROTOCOL", "V3", "SNMP_USER", "operator",
        "SNMP_AUTHENTICATION_PROTOCOL", "SHA", "SNMP_AUTHENTICATION_PASSWORD", "authpass1",
        "SNMP_ENCRYPTION_PROTOCOL", "AES", "SNMP_ENCRYPTION_PASSWORD", "privpass1");
    assertEquals(450, ((InstantaneousPowerData) result(node::getNodeInstantaneousPowerData)).data);
  }

  @Test
  public void walksASubtree() throws Exception {
    @SuppressWarnings("unchecked")
    List<VariableBinding> walk = (List<VariableBinding>) result(nceh -> node("PDU").snmpWalk(nceh, "1.3.6.1.2.1.99.1.1.1.4"));
    // The walk returns both values under the subtree in OID order, 450 then 23.
    assertEquals("[450, 23]", walk.stream().map(vb -> vb.getVariable().toString()).collect(Collectors.toList()).toString());
  }

  @Test
  public void sessionForOtherCallersWalksAndSetsOverV1() throws Exception {
    SnmpNodeMgmt node = node("PDU", "SNMP_PROTOCOL", "V1");
    // SnmpConnImpl works on the node's SNMP session under its own protocol name, here V1, and
    // needs no connect first.
    SnmpConnImpl conn = new SnmpConnImpl(node.getSnmpImpl(), "V1");
    assertNull(result(nceh -> conn.asyncSet(new OID("1.3.6.1.2.1.1.7.0"), 5, nceh)));
    @SuppressWarnings("unchecked")
    List<VariableBinding> walk = (List<VariableBinding>) result(nceh -> conn.asyncWalk(new OID("1.3.6.1.2.1.1.7"), nceh));
    // The set reports null as its result, and the walk afterwards must see the new value 5.
    assertEquals("[1.3.6.1.2.1.1.7.0 = 5]", walk.toString());
    // A String value makes asyncSet throw IOException itself; the empty handler is never needed.
    assertThrows(IOException.class, () -> conn.asyncSet(new OID("1.3.6.1.2.1.1.7.0"), "text", (result, e) -> { }));
  }

  @Test
  public void anErrorStatusWithoutAnErrorIndexIsAFailure() throws Exception {
    // This refusing agent lives only for this test and is closed in the finally block.
    SnmpDeviceAgent refusing = refusingDevice();
    try {
      SnmpNodeMgmt node = connected("PDU");
      // setNodeProperties moves the already connected node to the refusing agent's port and must
      // return true.
      assertTrue(node.setNodeProperties(properties(refusing.getPort())));
      SnmpConnImpl conn = new SnmpConnImpl(node.getSnmpImpl(), "V2C");
      // A genErr reply with error index 0 must still fail, as PluginOperationFailedException.
      assertTrue(failure(nceh -> conn.asyncSet(new OID("1.3.6.1.2.1.1.7.0"), 5, nceh)) instanceof PluginOperationFailedException);
      // The first request's reply: the device model, and the first capability type.
      assertEquals("", ((NodeSysInfo) result(node::getNodeSysInfo)).deviceModel);
      // INSTANT_POWER is missing because its request was refused, yet getNodeCapabilities itself
      // reports no exception.
      assertFalse(((NodeCapabilities) result(node::getNodeCapabilities)).getCapabilities().contains(NodeCapabilityType.INSTANT_POWER));
      // connect puts the error status into its message: genErr is 5.
      assertEquals("Response error:5", failure(node::connect).getMessage());
    } finally {
      refusing.close();
    }
  }

  @Test
  public void offersTheThermalSamplingRange() throws Exception {
    SnmpNodeMgmt node = node("PDU");
    SamplingPeriod[] periods = (SamplingPeriod[]) result(node::getAvailableThermalSamplingPeriods);
    // Periods are offered from 1 to 3600, and setting 60 reports null even on a node that never
    // connected.
    assertArrayEquals(new int[] {1, 3600}, new int[] {periods[0].minVal, periods[0].maxVal});
    assertNull(result(nceh -> node.setThermalSamplingPeriod(nceh, 60)));
  }

  @Test
  public void newPropertiesTakeEffectAndHousekeepingCompletes() throws Exception {
    // A bound socket that never reads or answers, so only the new properties can make the connect
    // below succeed.
    try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      SnmpNodeMgmt node = (SnmpNodeMgmt) BelvaRexMgmt.getInstance().createNode("PDU", properties(silent.getLocalPort()));
      assertTrue(node.setNodeProperties(properties(device.getPort())));
      assertEquals(true, result(node::connect));
      assertEquals(true, result(node::disconnect));
      // After disconnect, the bottom half of the system info and the recycling of an event
      // resource both report null without an exception.
      assertNull(result(node::getNodeSysInfoBottomHalf));
      assertNull(result(nceh -> node.recycleNodeEventResource(nceh, "pef")));
    }
  }

  @Test
  public void operationsTheDeviceLacksAnswerUnsupported() throws Exception {
    SnmpNodeMgmt node = node("PDU");
    // Not identified yet, so there is no config entry to read power or temperature by.
    assertTrue(failure(node::getNodeInstantaneousPowerData) instanceof PluginUnsupportedOperationException);
    assertTrue(failure(node::getNodeThermalMeasurement) instanceof PluginUnsupportedOperationException);
    assertTrue(failure(node::getNodePowerMeasurement) instanceof PluginUnsupportedOperationException);
    // Unsupported operations still answer through the handler, but a null handler is rejected at
    // once with PluginIllegalArgumentException.
    assertThrows(PluginIllegalArgumentException.class, () -> node.getNodePowerMeasurement(null));
    // The host library's engine holds no profile for this device.
    assertTrue(failure(node::getHealthData) instanceof PluginUnsupportedOperationException);
    assertTrue(failure(node::getOutletNumber) instanceof PluginUnsupportedOperationException);
    assertTrue(failure(node::getRealTimePduData) instanceof PluginUnsupportedOperationException);
    // getOutletPower returns -1 directly instead of going through a handler.
    assertEquals(-1, node.getOutletPower(1));
  }

  @Test
  public void identifyFailsWhenNoEntryMatches() throws Exception {
    useTestConfig();
    // CDU has an entry in TEST_CONFIG, but ^Chiller does not find the model Eaton Metered ePDU
    // 16A. Node has no entry there at all, which gives a different message.
    assertEquals("Identify entity failed. No config entry matches entity.", failure(node("CDU")::connect).getMessage());
    assertEquals("Invalid configuration, No entry is found.", failure(node("Node")::connect).getMessage());
  }

  @Test
  public void aDeviceThatDoesNotAnswerIsACommunicationFailure() throws Exception {
    try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      SnmpNodeMgmt node = (SnmpNodeMgmt) BelvaRexMgmt.getInstance().createNode("PDU", properties(silent.getLocalPort()));
      // When no answer comes within REQUESTED_TIMEOUT, connect reports
      // PluginCommunicationException through the handler.
      assertTrue(failure(node::connect) instanceof PluginCommunicationException);
    }
  }

  @Test
  public void textIsParsedAndRoundedAndFahrenheitIsScaledThenConverted() throws Exception {
    useTestConfig();
    // The first UPS entry ends at the end of the MIB view; the second one is the device's.
    SnmpNodeMgmt node = connected("UPS");
    // The parser [0-9.]+ takes 450.5 out of the text Power: 450.5 W, which rounds to 451.
    assertEquals(451, ((InstantaneousPowerData) result(node::getNodeInstantaneousPowerData)).data);
    // 770 times scale 0.1 is 77 degrees F, and only then is it converted: (77 - 32) * 5 / 9 = 25
    // degrees C.
    assertEquals(25, ((ThermalMeasurementData) result(node::getNodeThermalMeasurement)).currentValue);
  }

  @Test
  public void textThatIsNotANumberFailsTheReading() throws Exception {
    // INSTANT_POWER reads the model text and THERMAL reads Power: 450.5 W; with no parser, neither
    // text is a number.
    SnmpConfigTest.writeConfig(tmp.getRoot(), "<entry><type>PDU</type><fullOID>true</fullOID><rule><term>"
        + "<OID>1.3.6.1.2.1.1.1.0</OID><regexp>ePDU</regexp></term></rule><capabilities>"
        + "<INSTANT_POWER><OID>1.3.6.1.2.1.1.1.0</OID></INSTANT_POWER>"
        + "<THERMAL><OID>1.3.6.1.4.1.99999.1.1.0</OID></THERMAL></capabilities></entry>");
    SnmpNodeMgmt node = connected("PDU");
    assertTrue(failure(node::getNodeInstantaneousPowerData) instanceof PluginOperationFailedException);
    // Both failures arrive through the handler as PluginOperationFailedException; neither call
    // throws.
    assertTrue(failure(node::getNodeThermalMeasurement) instanceof PluginOperationFailedException);
  }
}
