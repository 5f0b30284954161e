package com.elverel.tabadmin.firewall;

import com.elverel.service.TabServiceEnvironment;

import java.io.IOException;

import org.apache.commons.lang.SystemUtils;

/**
 * Facade for the operations offered
 */
public class Firewall implements IFirewall
{
	/**
	 * Every operation is forwarded unchanged to this delegate, which is chosen once in the
	 * constructor.
	 */
	private final IFirewall m_implementation;


	/**
	 * Construct a new Firewall object. Throws RuntimeException if the OS
	 * isn't supported.
	 */
	public Firewall()
	{
		// Windows is the only platform with an implementation. On any other OS the constructor
		// throws, so no Firewall object can exist there.
		if (SystemUtils.IS_OS_WINDOWS)
		{
			m_implementation = new WindowsFirewall();
		}
		else
		{
			throw new RuntimeException("Unable to apply file permissions on non-windows OS.");
		}
	}

	/**
	 * Open the firewall for the specified executable
	 *
	 * @param name    The name of the application.
	 * @param exePath The executable.
	 * @param scope   The scope.
	 */
	@Override
	public void open(String name, String exePath, FirewallScope scope) throws IOException
	{
		m_implementation.open(name, exePath, scope);
	}

	/**
	 * Close the firewall for all previous referenced open
	 *
	 * @param exePath The executable.
	 */
	@Override
	public void close(String exePath) throws IOException
	{
		m_implementation.close(exePath);
	}

	/**
	 * Open a port in the firewall a new port exception
	 *
	 * @param name	  The name of the new port.
	 * @param port	  The port.
	 * @param protocol The TCP or UDP protocol
	 */
	@Override
	public void openPort(String name, int port, FirewallProtocol protocol) throws IOException
	{
		m_implementation.openPort(name, port, protocol);
	}

	/**
	 * Close a port in the firewall previously opened
	 *
	 * @param port	  The port.
	 * @param protocol The TCP or UDP protocol
	 */
	@Override
	public void closePort(int port, FirewallProtocol protocol) throws IOException
	{
		m_implementation.closePort(port, protocol);
	}

	/**
	 * Open a port in the firewall for a service, named after the service.
	 */
	public void openPort(TabServiceEnvironment serviceEnvironment, int port, FirewallProtocol protocol) throws IOException
	{
		openPort(serviceEnvironment.getUniqueDisplayName(), port, protocol);
	}

	/**
	 * Close a port a service opened in the firewall.
	 */
	public void closePort(TabServiceEnvironment serviceEnvironment, int port, FirewallProtocol protocol) throws IOException
	{
		closePort(port, protocol);
	}

	/**
	 * Cleanup all port opening and application open by this process
	 */
	@Override
	public void cleanup() throws IOException
	{
		m_implementation.cleanup();
	}

	/**
	 * WindowsFirewall.open accepts only ALL and SUBNET. CUSTOM is rejected with
	 * IllegalArgumentException.
	 */
	public enum FirewallScope
	{
		ALL,
		SUBNET,
		CUSTOM
	}

	/**
	 * For WindowsFirewall.isPortOpen, ALL means that both the TCP and the UDP entries are checked.
	 */
	public enum FirewallProtocol
	{
		TCP,
		UDP,
		ALL
	}
}
