package com.elverel.tabadmin.agent;

import com.sun.jna.Platform;
import com.elverel.exec.TabProcessRunner;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Runner for netstat utility.
 */
public class NetstatRunner
{
    /**
     * Invokes the netstat utility and returns its report.
     *
     * For Linux/Mac we capture the output of "netstat -a -n -p"
     * For Windows we capture the output of "netstat -a -n -b"
     *
     * @param tempDir Directory where to create the output file
     * @param timeout Maximum run duration
     * @return Path of the file holding the netstat output
     * @throws Exception On failure running netstat
     */
    public Path runNetstat(Path tempDir, Duration timeout) throws Exception
    {
        // Every call through this overload writes to the same file name in tempDir.
        return runNetstat(tempDir, "netstat-info.txt", timeout);
    }

    /**
     * Invokes the netstat utility and returns its report.
     *
     * For Linux/Mac we capture the output of "netstat -a -n -p"
     * For Windows we capture the output of "netstat -a -n -b"
     *
     * @param tempDir Directory where to create the output file
     * @param filename Name of the file where to write the contents
     * @param timeout Maximum run duration
     * @return Path of the file holding the netstat output
     * @throws Exception On failure running netstat
     */
    public Path runNetstat(Path tempDir, String filename, Duration timeout) throws Exception
    {
        Path netstatTempFile = tempDir.resolve(filename);

        // Only standard output is sent to the file; stderr is not merged into it here.
        TabProcessRunner runner = TabProcessRunner
                .newInstance()
                .withRedirectOutput(netstatTempFile.toFile());

        // Any platform that is not Windows gets the -p form.
        runner.withCommands(getPlatformCommand());

        // A failure or timeout surfaces as an exception to the caller, and no path is returned.
        runner.execute(timeout);
        return netstatTempFile;
    }

    private List<String> getPlatformCommand()
    {
        if (Platform.isWindows()) {
            return Arrays.asList("netstat", "-a", "-n", "-b");
        }
        else {
            return Arrays.asList("netstat", "-a", "-n", "-p");
        }
    }
}
