/*
 * Checks the plug-in's OSGi lifecycle in an embedded Felix framework. Starting the Activator must
 * register a PluginMgmt service that is the BelvaRexMgmt singleton. That service must serve
 * SnmpConfig's properties and capabilities and make nodes that keep their entity type. Stopping
 * the activator must withdraw the service and clear the singleton. The framework is stopped in a
 * finally block so that a failed assertion does not leave it running.
 */
package belvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;

import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.Felix;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class ActivatorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void startRegistersThePluginAndStopWithdrawsIt() throws Exception {
    // Framework storage goes in the rule's temporary folder, so the bundle cache is created there
    // and removed with it after the test.
    Framework framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, tmp.getRoot().getPath()));
    framework.start();
    try {
      BundleContext context = framework.getBundleContext();
      Activator activator = new Activator();
      activator.start(context);
      PluginMgmt plugin = context.getService(context.getServiceReference(PluginMgmt.class));
      assertSame(BelvaRexMgmt.getInstance(), plugin);
      assertSame(SnmpConfig.SnmpProperties, plugin.getSupportedNodeProperties());
      assertEquals(EnumSet.of(NodeCapabilityType.GROUP, NodeCapabilityType.INSTANT_POWER, NodeCapabilityType.THERMAL),
          plugin.getPluginCapabilities().getCapabilities());
      Properties props = new Properties();
      props.setProperty("SNMP_ADDRESS", "127.0.0.1");
      props.setProperty("SNMP_PROTOCOL", "V2C");
      assertEquals("UPS", ((SnmpNodeMgmt) plugin.createNode("UPS", props)).entityType);

      activator.stop(context);
      assertNull(context.getServiceReference(PluginMgmt.class));
      assertNull(BelvaRexMgmt.getInstance());
    } finally {
      framework.stop();
      // Waits at most 10 seconds for the framework to shut down, so a stuck stop cannot hang the
      // test run.
      framework.waitForStop(10000);
    }
  }
}
