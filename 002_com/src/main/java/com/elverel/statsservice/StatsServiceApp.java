/*
 * Sets up and launches the control app for the stats service, which is not run as a Java process.
 * main passes a factory for this class, plus the arguments, to the shared launcher.
 * generateExtendedConfigurationFiles deploys the config templates and replaces m_configSettings
 * with the deployer's settings. It then reads the status and health check ports from those
 * settings and writes the run script. Extra commands print the current, previous and pending gRPC
 * request and response secrets from the workgroup configuration.
 */
package com.elverel.statsservice;

import com.google.common.collect.ImmutableList;
import com.elverel.commandline.Command;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.status.IStatusQueryHelper;
import com.elverel.tabadmin.status.StatusQueryHelperBackedByConfiguration;

import java.util.List;
import java.util.Optional;

public class StatsServiceApp
extends ControlServiceApp
{
	public StatsServiceApp(ServiceEnvironment serviceEnvironment)
	{
		super(serviceEnvironment, true);
	}

	public static void main(String[] args)
	{
		// The anonymous factory lets the shared launcher create this subclass while only knowing
		// the ControlServiceApp type.
		ControlServiceAppFactory factory = new ControlServiceAppFactory()
		{
			@Override
			public ControlServiceApp newInstance(ServiceEnvironment serviceEnvironment)
			{
				return new StatsServiceApp(serviceEnvironment);
			}
		};

		executeCommandWithApp(factory, args);
	}

	@Override
	protected boolean isJavaService()
	{
		// The managed process is the executable that StatsServiceConfiguration puts in the run
		// script, not a JVM.
		return false;
	}

	@Override
	protected List<PortSelector> getRequiredPorts()
	{
		// These selector names are the ones the health check lookup in
		// generateExtendedConfigurationFiles relies on, so renaming one here needs the matching
		// change there.
		return ImmutableList.of(PortSelector.builder("primary").build(),
								PortSelector.builder("grpc_health_check").build());
	}

	@Override
	protected void generateExtendedConfigurationFiles(boolean isInstalling) throws Exception
	{
		StatsServiceConfigurationDeployer statsServiceConfigDeployer = new StatsServiceConfigurationDeployer(m_tabServiceEnvironment);
		statsServiceConfigDeployer.deploy(isInstalling);
		// The port lookups and the run command below read these freshly deployed settings rather
		// than any earlier value of the field.
		m_configSettings = statsServiceConfigDeployer.getAppConfig();

		IStatusQueryHelper helper = new StatusQueryHelperBackedByConfiguration(m_configSettings);
		Optional<Integer> statusPortOptional = helper.getStatusPort(m_serviceEnvironment);
		// Optional.get throws NoSuchElementException when no port is configured, so generation
		// stops before any run script is written.
		int port = statusPortOptional.get().intValue();
		Optional<Integer> healthCheckPortOptional = helper.getPort(m_serviceEnvironment, "grpc_health_check");
		int healthCheckPort = healthCheckPortOptional.get().intValue();

		StatsServiceConfiguration serviceRunConfiguration = new StatsServiceConfiguration(m_serviceEnvironment,
																						m_configSettings,
																						port,
																						healthCheckPort);
		// Both ports must be resolved before this point because the script embeds them as literal
		// arguments.
		serviceRunConfiguration.saveRunCommandScript();
	}

	@Override
	public Commands executingCommandClassHook()
	{
		// Each annotated method becomes a command-line command that prints a "key: value" line; a
		// key missing from the config prints with an empty value.
		return new Commands(this)
		{
			@Command(description="get grpc request secret")
			public void getGrpcRequestSecret(String... args)
			{
				System.out.println("grpc.request.secret: " + getStringFromWorkgroupConfigOrEmpty("grpc.request.secret"));
			}
			
			@Command(description="get previous grpc request secret")
			public void getPreviousGrpcRequestSecret(String... args)
			{
				System.out.println("previous.grpc.request.secret: " + getStringFromWorkgroupConfigOrEmpty("previous.grpc.request.secret"));
			}

			@Command(description="get pending grpc request secret")
			public void getPendingGrpcRequestSecret(String... args)
			{
				System.out.println("pending.grpc.request.secret: " + getStringFromWorkgroupConfigOrEmpty("pending.grpc.request.secret"));
			}

			@Command(description="get grpc response secret")
			public void getGrpcResponseSecret(String... args)
			{
				System.out.println("grpc.response.secret: " + getStringFromWorkgroupConfigOrEmpty("grpc.response.secret"));
			}
			
			@Command(description="get previous grpc response secret")
			public void getPreviousGrpcResponseSecret(String... args)
			{
				System.out.println("previous.grpc.response.secret: " + getStringFromWorkgroupConfigOrEmpty("previous.grpc.response.secret"));
			}

			@Command(description="get pending grpc response secret")
			public void getPendingGrpcResponseSecret(String... args)
			{
				System.out.println("pending.grpc.response.secret: " + getStringFromWorkgroupConfigOrEmpty("pending.grpc.response.secret"));
			}
		};
	}

	private String getStringFromWorkgroupConfigOrEmpty(String configKey)
	{
		// The workgroup config, including remote secrets, is loaded again on every call rather
		// than cached, and a null value is turned into "" so the output never shows "null".
		String configStringValue = loadWorkgroupConfigWithRemoteSecrets().getString(configKey);
		return (configStringValue == null) ? "" : configStringValue;
	}
}
