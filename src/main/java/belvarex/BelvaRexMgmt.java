package belvarex;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.util.Properties;

/**
 * The plug-in's service to the host: one instance, made by init and dropped by fina.
 */
public class BelvaRexMgmt implements PluginMgmt {
	
	private static BelvaRexMgmt instance;
	
	public static void init() {
		instance = new BelvaRexMgmt();
	}

	public static void fina() {
		instance = null;
	}

	public static BelvaRexMgmt getInstance() {
		return instance;
	}

	@Override
	public PropertyEx[] getSupportedNodeProperties() {
		return SnmpConfig.SnmpProperties;
	}

	@Override
	public NodeCapabilities getPluginCapabilities() {
		return SnmpConfig.pluginCapability;
	}

	/**
	 * The node is identified later, on connect, against the config entries of its entity type.
	 */
	@Override
	public NodeMgmt createNode(String entityType, Properties nodeProperties)
			throws PluginIllegalArgumentException {
		SnmpNodeMgmt node = new SnmpNodeMgmt(nodeProperties);
		node.entityType = entityType;
		return node;
	}

}
