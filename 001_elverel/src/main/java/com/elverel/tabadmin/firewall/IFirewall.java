package com.elverel.tabadmin.firewall;

import java.io.IOException;

/**
 * Interface for firewall implementations, provides ways to manage Open/Close applications and ports through the firewall
 */
public interface IFirewall
{
	/**
	 * Open the firewall for the specified executable
	 *
	 * @param name    The name of the application.
	 * @param exePath The executable.
	 * @param scope   The scope.
	 */
	void open(String name, String exePath, Firewall.FirewallScope scope) throws IOException;

	/**
	 * Close the firewall for a for all previously referenced open
	 *
	 * @param exePath The executable.
	 */
	void close(String exePath) throws IOException;

	/**
	 * Open a port in the firewall a new port exception
	 *
	 * @param name	  The name of the new port.
	 * @param port	  The port.
	 * @param protocol The TCP or UDP protocol
	 */
	void openPort(String name, int port, Firewall.FirewallProtocol protocol) throws IOException;

	/**
	 * Close a port in the firewall previously opened
	 *
	 * @param port	  The port.
	 * @param protocol The TCP or UDP protocol
	 */
	void closePort(int port, Firewall.FirewallProtocol protocol) throws IOException;

	/**
	 * Cleanup all port opening and application open by this process
	 */
	void cleanup() throws IOException;
}
