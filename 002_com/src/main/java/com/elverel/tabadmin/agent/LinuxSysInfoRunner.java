/*
 * Collects Linux system information for the log bundle by running a fixed list of commands. Each
 * command writes its output and error stream to a named file in a given directory. runCommands
 * walks the table and hands each file name and command to a helper. The helper skips programs not
 * found in the standard binary directories and runs the rest with a 60-second limit and a PATH
 * restricted to those directories. It logs any failure instead of rethrowing it, so the remaining
 * commands still run.
 */
package com.elverel.tabadmin.agent;

import com.elverel.exec.TabProcessRunner;
import com.elverel.service.LinuxPosixUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a set of commands and put their output in log files for ziplogs.
 */
public final class LinuxSysInfoRunner
{
    private static Logger s_logger = LoggerFactory.getLogger(LinuxSysInfoRunner.class);

    private LinuxSysInfoRunner()
    {
        // to avoid instantiation
    }

    // Each entry is the output file name followed by the command and its arguments.
    private static final List<List<String>> S_COMMANDS = Arrays.asList(
        Arrays.asList("df-h.txt", "df", "-h"),
        Arrays.asList("dpkg-query-l.txt", "dpkg-query", "-l"),
        Arrays.asList("ip-addr-show.txt", "sh", "-c", "ip addr show | cat"),
        Arrays.asList("ifconfig-a.txt", "sh", "-c", "ifconfig -a | cat"),
        Arrays.asList("ipcs.txt", "ipcs"),
        Arrays.asList("findmnt-a.txt", "findmnt", "-a"),
        Arrays.asList("free-h.txt", "free", "-h"),
        Arrays.asList("lsblk-ip.txt", "lsblk", "-i", "-p"),
        Arrays.asList("lsb_release-a.txt", "lsb_release", "-a"),
        Arrays.asList("lscpu.txt", "lscpu"),
        Arrays.asList("journalctl.txt", "journalctl", "--no-pager", "_UID=" + LinuxPosixUtils.getEUID()),
        Arrays.asList("lsipc.txt", "lsipc"),
        Arrays.asList("lslocks-u.txt", "lslocks", "-u"),
        Arrays.asList("lspci.txt", "lspci"),
        Arrays.asList("netstat-anp.txt", "netstat", "-a", "-n", "-p"),
        Arrays.asList("netstat-iW.txt", "netstat", "-i", "-W"),
        Arrays.asList("rpm-qa.txt", "rpm", "-qa"),
        Arrays.asList("sysctl-a.txt", "sysctl", "-a"),
        Arrays.asList("uname-a.txt", "uname", "-a")
    );

    private static void runLinuxSysInfoCommand(Path outputPath, List<String> cmds)
    {
        // Check the command is executable in one of the path dirs before trying to run it.
        List<String> pathDirs = Arrays.asList("/bin", "/usr/bin", "/sbin", "/usr/sbin");
        // Only the first element, the program name, is checked; for the shell entries that is sh,
        // not the program run inside the shell. A missing program produces no output file and no
        // log entry.
        if (!pathDirs.stream().anyMatch(p -> Files.isExecutable(Paths.get(p, cmds.get(0))))) {
            return;
        }

        try {
            TabProcessRunner runner = TabProcessRunner.newInstance();
            runner.withRedirectErrorToStdout();
            runner.withRedirectOutput(outputPath.toFile());
            runner.withCommands(cmds, false);
            // Setting PATH to the same four directories makes the executed program the one the
            // check above found.
            runner.withEnvironment("PATH", String.join(":", pathDirs));
            // Because errors are redirected to the output stream, any error text a command prints
            // ends up in the same file.
            runner.execute(Duration.ofSeconds(60));
        } catch (Exception exc) {
            // Only the exception message is logged, not the stack trace, and the loop in
            // runCommands moves on to the next entry.
            s_logger.warn("Error running '" + String.join(" ", cmds) + "'.  Not including it in the ziplogs file: " + exc.getMessage());
        }
    }

    public static void runCommands(Path outputDir)
    {
        for (List<String> command : S_COMMANDS) {
            // For example, the lsblk entry writes to lsblk-ip.txt and runs lsblk -i -p.
            runLinuxSysInfoCommand(outputDir.resolve(command.get(0)), command.subList(1, command.size()));
        }
    }
}
