// Stand-in for the host program: it starts an OSGi framework, installs and starts the plug-in's
// bundle, takes its PluginMgmt service and makes the host's calls on one node, printing each
// handler's result or exception.
package host;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PDUMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.SnmpDeviceMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ni.ext.session.snmp.SnmpConn;
import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpContext;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.snmp4j.smi.OID;

public class ExampleHost {
  /** The host's packages that the bundle imports, served from this class path. */
  private static final String HOST_PACKAGES = "com.intel.dcm.core,com.intel.dcm.intf.plugin,"
      + "com.intel.dcm.intf.plugin.helpers,com.intel.dcm.intf.plugin.helpers.pluginexceptions,"
      + "ni.snmplib,ni.ext.session.snmp,org.snmp4j.smi";

  interface Call {
    void run(NodeCommEventHandler nceh) throws Exception;
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 6) {
      System.err.println("usage: ExampleHost BUNDLE-JAR ENTITY-TYPE NODE-PROPERTIES WALK-OID SET-OID SET-INTEGER");
      System.exit(2);
    }
    Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
        Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString(),
        Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
        Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, HOST_PACKAGES));
    framework.start();
    try {
      BundleContext context = framework.getBundleContext();
      Bundle bundle = context.installBundle("file:" + args[0]);
      bundle.start();
      PluginMgmt plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class));
      System.out.println("node properties: " + Arrays.toString(plugin.getSupportedNodeProperties()));
      System.out.println("plug-in capabilities: " + show(plugin.getPluginCapabilities()));

      Properties props = new Properties();
      try (Reader reader = new FileReader(args[2])) {
        props.load(reader);
      }
      NodeMgmt node = plugin.createNode(args[1], props);
      NodeMonitoring monitoring = (NodeMonitoring) node;
      call("connect", node::connect);
      call("discoverConnect", node::discoverConnect);
      call("getNodeSysInfo", node::getNodeSysInfo);
      call("getNodeCapabilities", node::getNodeCapabilities);
      call("getNodeInstantaneousPowerData", monitoring::getNodeInstantaneousPowerData);
      call("getNodeThermalMeasurement", monitoring::getNodeThermalMeasurement);
      call("getAvailableThermalSamplingPeriods", monitoring::getAvailableThermalSamplingPeriods);
      call("setThermalSamplingPeriod", nceh -> monitoring.setThermalSamplingPeriod(nceh, 60));
      call("snmpWalk " + args[3], nceh -> ((SnmpDeviceMgmt) node).snmpWalk(nceh, args[3]));
      call("getNodePowerMeasurement", monitoring::getNodePowerMeasurement);
      call("getOutletNumber", ((PDUMgmt) node)::getOutletNumber);

      // The library hands the plug-in's SnmpConn, over the node's session, to its other callers.
      SnmpConn conn = (SnmpConn) bundle.loadClass("belvarex.SnmpConnImpl")
          .getConstructor(SnmpBaseImpl.class, String.class)
          .newInstance(((SnmpContext) node).getSnmpImpl(), props.getProperty("SNMP_PROTOCOL"));
      call("SnmpConn.asyncWalk " + args[3], nceh -> conn.asyncWalk(new OID(args[3]), nceh));
      call("SnmpConn.asyncSet " + args[4] + " " + args[5],
          nceh -> conn.asyncSet(new OID(args[4]), Integer.valueOf(args[5]), nceh));

      System.out.println("setNodeProperties: " + node.setNodeProperties(props));
      call("disconnect", node::disconnect);
      bundle.stop();
    } finally {
      framework.stop();
      framework.waitForStop(10000);
    }
  }

  private static void call(String name, Call call) throws Exception {
    CompletableFuture<String> reply = new CompletableFuture<>();
    call.run((result, e) -> reply.complete(e != null ? e.toString() : show(result)));
    System.out.println(name + ": " + reply.get(60, TimeUnit.SECONDS));
  }

  /** A result with its public fields, as the host's data types carry them. */
  private static String show(Object result) {
    if (result instanceof Object[]) {
      return Arrays.toString(Arrays.stream((Object[]) result).map(ExampleHost::show).toArray());
    }
    if (result instanceof NodeCapabilities) {
      return ((NodeCapabilities) result).getCapabilities().toString();
    }
    if (result == null || !result.getClass().getName().startsWith("com.intel")) {
      return String.valueOf(result);
    }
    StringBuilder text = new StringBuilder("{");
    for (Field field : result.getClass().getFields()) {
      try {
        text.append(text.length() > 1 ? ", " : "").append(field.getName()).append('=').append(field.get(result));
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    return text.append('}').toString();
  }
}
