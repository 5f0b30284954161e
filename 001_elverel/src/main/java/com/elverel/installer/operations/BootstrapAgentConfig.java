/*
 * Writes the agent's application.properties with zkHosts, install.dir, data.dir and cluster.id
 * taken from the configuration. The target directory is found under the environment root. Its name
 * comes from ServiceIdentity.getDirectoryName for tabadminagent, instance 0 and the configured
 * version. Its config directory comes from the ServiceEnvironment built on that path. I/O failures
 * are rethrown unchecked.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class BootstrapAgentConfig extends Operation {

	public BootstrapAgentConfig(IConfiguration configuration) {
		super(configuration);
	}

	@Override
	public void perform() {

		Properties properties = new Properties();
		properties.setProperty(ZK_HOSTS, getZkHosts());
		properties.setProperty(INSTALL_DIR, m_configuration.getProperty(INSTALL_DIR));
		properties.setProperty(DATA_DIR, m_configuration.getProperty(DATA_DIR));
		properties.setProperty(CLUSTER_ID, getClusterId());

		// try-with-resources closes the writer, and so the underlying file stream, even if store
		// fails.
		try (Writer writer = getWriter())
		{
			properties.store(writer, "Configuration parameters for the for the tabadmin agent.");
		} catch (IOException e) {
			throw new RuntimeException("Unable to generate Tabadmin Agent config");
		}
	}

	/**
	 * Files.newOutputStream with no options creates the file or truncates an existing one, so
	 * earlier contents are replaced. The caller owns and closes the returned writer.
	 */
	protected Writer getWriter() throws IOException {

		String serviceName = ServiceIdentity.getDirectoryName("tabadminagent", 0, getVersion());
		Path serviceDirectory = getEnvironmentRoot().resolve(serviceName);

		ServiceEnvironment serviceEnvironment = ServiceEnvironment.newEnvironmentFromDirectory(serviceDirectory);
		Path config = serviceEnvironment.getConfigDir();

		return new OutputStreamWriter(
				Files.newOutputStream(config.resolve("application.properties")),
				StandardCharsets.UTF_8);
	}
}
