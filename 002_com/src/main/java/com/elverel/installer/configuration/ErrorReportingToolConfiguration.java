/*
 * Parses the error reporting tool's arguments into four fixed properties, served read-only through
 * IConfiguration.
 */
package com.elverel.installer.configuration;

import com.google.common.collect.Maps;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;

import java.util.Map;
import java.util.Set;

import uk.co.flamingpenguin.jewel.cli.ArgumentValidationException;
import uk.co.flamingpenguin.jewel.cli.CliFactory;
import uk.co.flamingpenguin.jewel.cli.Option;

public class ErrorReportingToolConfiguration implements IConfiguration {
	private Map<String, String> m_properties = Maps.newHashMap();

    /**
     * None of the four options has a default, so JewelCli treats each one as required, and a
     * missing one makes parsing fail. The checked exception is rethrown unchecked. Values go under
     * keys that differ from the option names, e.g. clusterId is stored as
     * shareproductusagedata.cluster.id.
     */
    public ErrorReportingToolConfiguration(String args[]) {
      IConfigArgs parsedArgs;
      try {
        parsedArgs = CliFactory.parseArguments(IConfigArgs.class, args);
        m_properties.put("servercrashupload.work.dir", parsedArgs.getServerCrashDeployDir());
        m_properties.put("servercrashupload.log.dir", parsedArgs.getServerCrashLogDir());
        m_properties.put("shareproductusagedata.cluster.id", parsedArgs.getClusterId());
        m_properties.put("version", parsedArgs.getVersion());
      } catch (ArgumentValidationException e) {
        throw new RuntimeException(e);
      }
    }

	/**
	 * Not supported; the properties never change after construction.
	 */
	@Override
	public void watchTheseProperties(Set<String> keysToWatch, IPropertiesChangeListener listener, String listeningComponentName) {
		throw new RuntimeException("Operation not supported");
	}

	@Override
	public void stopWatching(String listeningComponentName) {
		throw new RuntimeException("Operation not supported");
	}

	@Override
	public String getProperty(String key) {
		return m_properties.get(key);
	}

	@Override
	public Set<String> keySet() {
		return m_properties.keySet();
	}

	private interface IConfigArgs {
		@Option(longName="serverCrashDeployDir")
		public String getServerCrashDeployDir();

		@Option(longName="serverCrashLogDir")
		public String getServerCrashLogDir();

		@Option(longName="clusterId")
		public String getClusterId();

		@Option(longName="version")
		public String getVersion();
	}
}
