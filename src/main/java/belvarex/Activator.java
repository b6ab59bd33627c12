/*
 * Starts the plugin: initializes the management singleton, loads SNMP configuration, then
 * publishes the singleton as the OSGi PluginMgmt service; stop finalizes it and withdraws the
 * registration.
 */
package belvarex;

import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {
	
	private ServiceRegistration reg;
	
	public void start(BundleContext context) throws Exception {
		BelvaRexMgmt.init();
		SnmpConfig.tryLoadConfig();
		
		reg = context.registerService(PluginMgmt.class.getName(), 
				BelvaRexMgmt.getInstance(), null);
	}

	public void stop(BundleContext context) throws Exception {
		BelvaRexMgmt.fina();
		
		reg.unregister();
		
	}

}
