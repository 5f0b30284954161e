/*
 * Controls the Apache httpd child process for the ProcessManager base: it builds the command line,
 * requests restarts, and, when starts keep failing, tries to kill a stray httpd. That last step
 * runs httpd with -S to find the configured PidFile, reads the PID from that file, then runs kill
 * or taskkill on it. Each failure along that chain is logged and ends the attempt with null or an
 * early return instead of throwing.
 */
package com.elverel.gateway;

import com.sun.jna.Platform;
import com.elverel.exec.TabProcessRunner;
import com.elverel.process.ISystemProcess;
import com.elverel.process.linux.LinuxSystemProcess;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.wrapper.ProcessManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.time.Duration;

import org.apache.commons.exec.CommandLine;

public class HttpdManager extends ProcessManager {

	public HttpdManager(ServiceEnvironment env) {
		super (env, "httpd");
	}
	
	private String getConfigDir (ServiceEnvironment env) {
		return env.getConfigDir().toString();
	}

	/**
	 * For a service dir S this yields S/apache/bin.
	 */
	private String getBinDir (ServiceEnvironment env) {
		return env.getServiceDir().resolve("apache").resolve("bin").toString();
	}
	
	// Note: the following fragment is from Apache httpd server.
	// We're presuming that the string will not be localized, but that's not guaranteed.
	private static final String PIDFILE_COLON = "PidFile:";
	
	// Ask Apache for the PidFile configured in its httpd.conf.
	private String getPidFilePath (final ServiceEnvironment env) {
		
		String pidFilePath = null;
		// Passing null for logfile leaves out the -E option.
		String rawCommandLine = getCmdline(env, null);
		
		CommandLine commandLine = CommandLine.parse(rawCommandLine);
		// Apache's -S option prints the parsed run settings, which include the PidFile line.
		commandLine.addArgument("-S");
		
		getLogger().info("Trying to find httpd PidFile with this command: " + commandLine);
		
		try {
			// communicate with child process via an output text stream
			Process p = Runtime.getRuntime().exec(commandLine.toStrings());
			// Only standard output is read. Try-with-resources closes the streams, and the finally
			// block destroys the process whether or not a PidFile line was found.
			try (OutputStream pos = p.getOutputStream(); InputStream pes = p.getErrorStream();
					InputStream pis = p.getInputStream(); 
					Reader prdr = new InputStreamReader(pis);
							BufferedReader reader = new BufferedReader(prdr)) {
				String line;
				while ((line = reader.readLine()) != null) {
					int pfAt = line.indexOf(PIDFILE_COLON);
					if (pfAt < 0) {
						continue;
					}
					// Example: a line reading PidFile: "logs/httpd.pid" gives "logs/httpd.pid"
					// after the trim, and the two checks below strip the quotes to logs/httpd.pid.
					pidFilePath = line.substring(PIDFILE_COLON.length()).trim();
					// Each end is checked on its own, so a value quoted on only one side loses
					// just that one quote.
					if (pidFilePath.startsWith("'") || pidFilePath.startsWith("\"")) {
						pidFilePath = pidFilePath.substring(1);
					}
					
					if (pidFilePath.endsWith("'") || pidFilePath.endsWith("\"")) {
						pidFilePath = pidFilePath.substring(0, pidFilePath.length() - 1);
					}
					
					// We expect only one line to contain PidFile:
					break;
				}
			}
			catch (IOException e) {
				getLogger().info("Exception while trying to find httpd PidFile: " + e);
				pidFilePath = null;
			}
			finally {
				p.destroy();
			}
		}
		catch (IOException ie) {
			// This outer catch covers exec itself failing, for example when the httpd binary
			// cannot be started.
			getLogger().info("Exception while trying to find httpd PidFile: " + ie);
			pidFilePath = null;
		}
		
		if (pidFilePath == null) {
			getLogger().info("Unable to find httpd PidFile from Apache httpd config.");
		}
		else {
			getLogger().info("httpd PidFile from Apache httpd config is " + pidFilePath);
		}
		return pidFilePath;		
	}
	
	// Get PID string from contents of PID file.
	private String getPidString (final ServiceEnvironment env) {
		// Each call starts a new httpd -S process; a null result here ends the chain.
		String pidFilePath = getPidFilePath(env);
		if (pidFilePath == null) {
			return null;
		}
		
		try {
			try (InputStream pfin = new FileInputStream(pidFilePath); 
					Reader pfrdr = new InputStreamReader(pfin);
					BufferedReader reader = new BufferedReader(pfrdr)) {
				String line = reader.readLine();
				if (line == null) { // Handle empty PidFile
					getLogger().info("httpd PidFile was unexpectedly empty: " + pidFilePath);
					return null;
				}
				String pidString = line.trim();
				// Sanity check: value should be an integer
				try {
					// The parsed value is discarded; this only checks the format. "1234" passes,
					// while text, an empty line or a number beyond int range such as 99999999999
					// returns null.
					Integer.parseInt(pidString);
				}
				catch (NumberFormatException nfe) {
					getLogger().info("httpd PidFile first line was apparently not an integer: " + pidString);
					return null;
				}
				getLogger().info("Apache httpd PID is " + pidString);
				return pidString;
			}
			catch (IOException e) {
				getLogger().info("Exception while trying to read the httpd PidFile: " + e); 
				return null;
			}
			
		}
		catch (java.io.UncheckedIOException ie) {
			// Checked IOExceptions are handled by the inner catch; only unchecked ones reach here.
			getLogger().info("Exception while trying to read the httpd PidFile: " + ie);
			return null;
		}
	}
	
	/**
	 * A non-null logfile adds -E with the path in quotes, while getPidFilePath passes null. On
	 * platforms other than Linux the last placeholder is empty.
	 */
	@Override
	protected String getCmdline (final ServiceEnvironment env, String logfile) {
		String binDir = getBinDir(env);
		String configDir = getConfigDir(env);
		// On Linux without a logfile this gives "<bin>/httpd<ext>" -f "<config>/httpd.conf"
		// -DNO_DETACH. -DNO_DETACH keeps httpd from detaching, so the managed process is httpd
		// itself.
		// CONFIG_DIR: where httpd.conf finds the TLS files in the config folder's security (tabs: CommandLine.parse
		// splits at spaces and keeps the quotes of a quoted argument)
		return String.format("\"%s/httpd%s\" %s -C Define\tCONFIG_DIR\t%s -f \"%s/httpd.conf\" %s",
				binDir, 
				Services.getExecutableFileExtension(),
				logfile == null ? "" : "-E \"" + logfile + "\"",
				configDir, configDir,
				Platform.isLinux() ? "-DNO_DETACH" : "");
	}
	
	@Override
	protected void doRestart (ISystemProcess process) {
		getLogger().info("restart of the httpd process requested");
		// Linux processes get SIGUSR1, which Apache httpd treats as a graceful restart; any other
		// process type gets Ctrl-Break.
		if (process instanceof LinuxSystemProcess) {
			((LinuxSystemProcess)process).sendSignal("SIGUSR1");
		} else {
			process.sendCtrlBreak();
		}
	}
	
	@Override
	protected void doLastResortWhenFailingToStart(final ServiceEnvironment env) {
		getLogger().info("Starts of httpd repeatedly failing. " +
				"startup.log might have more details. " +
				"Assuming another httpd is running and will try to kill it. " +
				"This will normally only work if the other httpd was started the same way and as the same user.");
		
		// A null PID, from any failure in the lookup chain, ends this method without trying a
		// kill.
		String pidString = getPidString(env);
		
		if (pidString == null) {
			getLogger().info("Could not find the PID of the external httpd process. Cannot try to kill it.");
			return;
		}
		
		Process httpdKillerSubProcess = null;
		String httpdKillerCommandLine = null;
		if (Platform.isLinux()) {
			// On Linux, /bin/kill is tried first, then /usr/bin/kill, and last a bare kill
			// command.
			if (new File("/bin/kill").canExecute()) {
				httpdKillerCommandLine = "/bin/kill -s SIGTERM " + pidString;
			}
			else if (new File("/usr/bin/kill").canExecute()) {
				httpdKillerCommandLine = "/usr/bin/kill -s SIGTERM " + pidString;
			}
			else {
				httpdKillerCommandLine = "kill -s SIGTERM " + pidString;
			}
		}
		else {
			// taskkill with /F forces the process to end.
			httpdKillerCommandLine = "taskkill /F /PID " + pidString; 
		}
		
		getLogger().info("Running this command: " + httpdKillerCommandLine);
		
		TabProcessRunner httpdKiller = TabProcessRunner.newInstance().withCommandLine(httpdKillerCommandLine);
		
		try {
			// Any exception is logged and leaves httpdKillerSubProcess null, so the waiting below
			// is skipped.
			httpdKiller.execute(Duration.ofSeconds(30L));
			httpdKillerSubProcess = httpdKiller.getProcess();
		}
		catch (Exception ex) {
			getLogger().info("Exception while trying to run command: " + httpdKillerCommandLine);
			getLogger().info("Exception was " + ex);
		}
		
		if (httpdKillerSubProcess == null) {
			getLogger().info("No subprocess to track for command: " + httpdKillerCommandLine);
		}
		else {
			// Give the subprocess time to die
			int countdown = 10;
			// countdown is checked after isAlive, so there are at most 10 one-second sleeps; a
			// kill command still alive after about 10 seconds is left running. An interrupt only
			// cuts one sleep short.
			while (httpdKillerSubProcess.isAlive() && countdown-- > 0) {
				try {
					Thread.sleep(1000L);
				}
				catch (InterruptedException ie) {
					// ignored
				}
			}
		}
		
		if (httpdKillerSubProcess != null) {
			if (httpdKillerSubProcess.isAlive()) {
				getLogger().info("Subprocess is still running, but we are done waiting. It may finish on its own: " + httpdKillerCommandLine);
			}
			else {
				// This is reached only when the process is no longer alive, so exitValue has an
				// exit code to return.
				int exitValue = httpdKillerSubProcess.exitValue(); // Should not throw an exception
				getLogger().info("Exit value (0 usually means success): "  + exitValue + " from command: " + httpdKillerCommandLine);
			}
		}
		
	}
}
