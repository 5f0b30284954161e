/*
 * Drives the Windows firewall by running netsh as child processes, each waited on for at most six
 * seconds. Program and port entries are added under the name "Tableau Server " plus the caller's
 * name. To read state, the netsh listing is captured into a string, and each line is matched
 * against regexes that expect that same name prefix. cleanup uses those listings to delete every
 * matching port opening and allowed program. Process interruptions, failures and timeouts surface
 * as the unchecked FirewallException.
 */
package com.elverel.tabadmin.firewall;

import com.elverel.exec.TabProcessRunner;
import com.elverel.exec.StringSinkProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provide ways to program the Windows firewall from Java
 */
public class WindowsFirewall implements IFirewall
{
	/**
	 * Applied by handleProcess to every netsh call, listings included, so one call that hangs
	 * fails after 6000 ms instead of blocking.
	 */
	private static final long DEFAULT_TIMEOUT_INTERVAL = 6000;
	private static final TimeUnit DEFAULT_TIMEOUT_TIMEUNIT = TimeUnit.MILLISECONDS;
	/**
	 * Group 3 captures the program path after " / ". cleanup passes it to closeAllowedProgram, so
	 * only entries carrying the name prefix are removed.
	 */
	private final Pattern m_allowedProgramPattern = Pattern.compile("(Enable|Disable) *(Inbound|Outbound) *Tableau Server.* / (.*)");
	/**
	 * Group 2 is TCP or UDP, which match the enum constant names, so FirewallProtocol.valueOf in
	 * cleanup accepts them.
	 */
	private final Pattern m_portPattern = Pattern.compile("([0-9]*) *(TCP|UDP) *(Enable|Disable) *(Inbound|Outbound) *Tableau Server.*");

	@Override
	public void open(String name, String exePath, Firewall.FirewallScope scope) throws IOException
	{
		// Deleting any existing entry for this path first means a repeated open replaces the entry
		// rather than adding a second one.
		close(exePath);
		// close has already run before a CUSTOM scope is rejected here.
		switch (scope)
		{
			case ALL:
			case SUBNET:
				openAllowedProgram(name, exePath, scope);
				break;
			default:
				throw new IllegalArgumentException("Scope type is not valid");
		}
	}

	@Override
	public void cleanup() throws IOException
	{
		// close all ports that have not expire
		BufferedReader portReader = getPortOpeningsReader();

		String line;
		while ((line = portReader.readLine()) != null)
		{
			Matcher matcher = m_portPattern.matcher(line);
			if (matcher.matches())
			{
				// Port lines carry no program path, so closing a port needs only the port number
				// and protocol parsed from the line.
				closePort(Integer.parseInt(matcher.group(1)), Firewall.FirewallProtocol.valueOf(matcher.group(2)));
			}
		}

		// close all opened applications
		BufferedReader reader = getAllowedProgramReader();
		while ((line = reader.readLine()) != null)
		{
			Matcher matcher = m_allowedProgramPattern.matcher(line);
			if (matcher.matches())
			{
				closeAllowedProgram(matcher.group(3));
			}
		}
	}

	@Override
	public void close(String exePath) throws IOException
	{
		closeAllowedProgram(exePath);
	}

	@Override
	public void openPort(String name, int port, Firewall.FirewallProtocol protocol) throws IOException
	{
		// Adds the opening only when isPortOpen does not already report it, so repeated calls do
		// not stack entries.
		if (!isPortOpen(name, port, protocol))
		{
			String formatedName = "Tableau Server " + name;
			TabProcessRunner procRunner = TabProcessRunner.newInstance().withCommands(new String[]{"netsh", "firewall", "add", "portopening", "protocol=" + protocol, "port=" + port, "name=" + formatedName, "scope=ALL", "mode=ENABLE", "profile=ALL"});
			this.handleProcess(procRunner);
		}
	}

	@Override
	public void closePort(int port, Firewall.FirewallProtocol protocol) throws IOException
	{
		TabProcessRunner procRunner = TabProcessRunner.newInstance().withCommands(new String[]{"netsh", "firewall", "delete", "portopening", "protocol=" + protocol, "port=" + port, "profile=ALL"});
		this.handleProcess(procRunner);
	}

	protected void openAllowedProgram(String name, String program, Firewall.FirewallScope scope) throws IOException
	{
		String formatedName = "Tableau Server " + name;
		TabProcessRunner procRunner = TabProcessRunner.newInstance().withCommands(new String[]{"netsh", "firewall", "add", "allowedprogram", "program=" + program, "name=" + formatedName, "scope=" + scope, "mode=ENABLE", "profile=ALL"});
		this.handleProcess(procRunner);
	}

	protected void closeAllowedProgram(String program) throws IOException
	{
		TabProcessRunner procRunner = TabProcessRunner.newInstance().withCommands(new String[]{"netsh", "firewall", "delete", "allowedprogram", "program=" + program, "profile=ALL"});
		this.handleProcess(procRunner);
	}

	protected boolean isPortOpen(String name, int port, Firewall.FirewallProtocol protocol) throws IOException
	{
		BufferedReader reader = getPortOpeningsReader();

		// Only lines that are Enable and Inbound, with exactly this port and the prefixed name,
		// count as a match.
		Pattern tcp = Pattern.compile(port + " *TCP *Enable *Inbound *Tableau Server " + name);
		Pattern udp = Pattern.compile(port + " *UDP *Enable *Inbound *Tableau Server " + name);
		int count = 0;

		String line;
		while ((line = reader.readLine()) != null)
		{
			switch (protocol)
			{
				case TCP:
					if (tcp.matcher(line).matches()) { count++; }
					break;
				case UDP:
					if (udp.matcher(line).matches()) { count++; }
					break;
				case ALL:
					if (tcp.matcher(line).matches()) { count++; }
					if (udp.matcher(line).matches()) { count++; }
					break;
				default:
					break;
			}
		}

		// Each protocol must match on two lines. For TCP, two matching lines give a count of 2,
		// which returns true, while one line returns false. For ALL, two TCP lines plus two UDP
		// lines are needed, giving a count of 4.
		return (protocol == Firewall.FirewallProtocol.ALL && count == 4) || (protocol != Firewall.FirewallProtocol.ALL && count == 2);
	}

	protected BufferedReader getAllowedProgramReader() throws IOException
	{
		StringBuilder output = new StringBuilder();
		// StringSinkProcessor gathers the command output into the builder. The reader is built
		// only after the process has finished, so callers see the whole listing.
		TabProcessRunner procRunner = TabProcessRunner.newInstance().withCommands(new String[]{"netsh", "firewall", "show", "allowedprogram", "verbose=enable"}).withLineProcessor(new StringSinkProcessor(output));
		this.handleProcess(procRunner);
		StringReader reader = new StringReader(output.toString());
		return new BufferedReader(reader);
	}

	protected BufferedReader getPortOpeningsReader() throws IOException
	{
		StringBuilder output = new StringBuilder();
		TabProcessRunner procRunner = TabProcessRunner.newInstance().withCommands(new String[]{"netsh", "firewall", "show", "portopening"}).withLineProcessor(new StringSinkProcessor(output));
		this.handleProcess(procRunner);
		StringReader reader = new StringReader(output.toString());
		return new BufferedReader(reader);
	}

	/**
	 * Wraps the checked concurrency exceptions in FirewallException; IOException from execute
	 * propagates unchanged.
	 */
	private void handleProcess(TabProcessRunner procRunner) throws IOException
	{
		try
		{
			procRunner.execute(DEFAULT_TIMEOUT_INTERVAL, DEFAULT_TIMEOUT_TIMEUNIT);
		}
		catch (InterruptedException e)
		{
			throw new FirewallException("Process was interrupted", e);
		}
		catch (ExecutionException e)
		{
			throw new FirewallException("Process was aborted", e);
		}
		catch (TimeoutException e)
		{
			throw new FirewallException("Process timed out", e);
		}
	}
}
