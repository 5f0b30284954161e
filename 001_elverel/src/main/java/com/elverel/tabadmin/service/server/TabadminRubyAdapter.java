/*
 * Keeps one process-wide adapter that runs the tabadmin Ruby command line. init creates the
 * adapter once. In a dev tree it builds an embedded JRuby container that runs tabadmin.rb;
 * otherwise run launches a child JVM on the JarMain class. init then runs "help" as a warm-up and
 * throws if that fails. run is synchronized, so commands execute one at a time and each outcome is
 * reduced to SUCCESS or FAILURE. getInstance returns null until init has run.
 */
package com.elverel.tabadmin.service.server;

import com.elverel.core.tabadmin.ExitCode;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jruby.embed.LocalContextScope;
import org.jruby.embed.LocalVariableBehavior;
import org.jruby.embed.PathType;
import org.jruby.embed.ScriptingContainer;

/**
 * Performs setup and wraps functions of the TabadminRubyLauncher Ruby-side
 * component
 */
public final class TabadminRubyAdapter
{
    /**
     * Assigned before warm-up runs, so it stays non-null and later init calls return early even if
     * the first warm-up threw.
     */
    private static TabadminRubyAdapter s_tabadminRuby = null;

    private static final String WARBLED_JAR_MAIN_NAME = "JarMain";

    private static final Log LOGGER = LogFactory
        .getLog(TabadminRubyAdapter.class);

    private ScriptingContainer m_ruby = null;

    public static synchronized void init() {
        if (s_tabadminRuby != null) {
            return;
        }

        s_tabadminRuby = new TabadminRubyAdapter();

        // Only a dev tree gets an in-process container; otherwise m_ruby stays null, and run uses
        // that null to choose the child-process path.
        if (FileLocations.isDevTree()) {
            s_tabadminRuby.m_ruby = new ScriptingContainer(LocalContextScope.SINGLETON,
                LocalVariableBehavior.TRANSIENT);
            s_tabadminRuby.m_ruby.setJitThreshold(1);
            s_tabadminRuby.m_ruby.setHomeDirectory(FileLocations.RUBY_HOME);
        } else {
            // used to make warbler spew out the full error when it fails
            System.setProperty("warbler.debug", "true");
            // used to prevent warbler from exiting with a system exit
            System.setProperty("warbler.skip_system_exit", "true");
        }

        // Runs while still inside the synchronized init, so a concurrent init waits until the
        // warm-up has finished.
        s_tabadminRuby.warmup();
    }

    public static synchronized TabadminRubyAdapter getInstance() {
        return s_tabadminRuby;
    }

    private void warmup() {
        long start = System.currentTimeMillis();
        LOGGER.info("Warming up tabadmin....");
        String[] help = { "help" };

        // Goes through the same run path as real commands. run returns FAILURE both for a thrown
        // error and for a nonzero child exit.
        ExitCode exit = run(help);
        if (ExitCode.FAILURE.equals(exit)) {
            LOGGER.error("Warm up failed!");
            throw new RuntimeException("Failed to warm up");
        }
        long alapsed = System.currentTimeMillis() - start;
        LOGGER.info(" done in " + alapsed + "ms");
    }

    /**
     * Synchronized on the single adapter, so concurrent requests wait their turn and never share
     * ARGV or overlap child JVMs.
     */
    public synchronized ExitCode run(String[] args) {
        try {
            if (m_ruby != null) {
                LOGGER.info("Running tabadmin in dev tree using rb files");
                // The singleton-scope container keeps ARGV between calls, so it is overwritten
                // before each script run.
                m_ruby.put("ARGV", args);
                m_ruby.runScriptlet(PathType.ABSOLUTE, FileLocations.TABADMIN_RB);
            } else {
                LOGGER.info("Running tabadmin in deployed version with jar in a separate jvm.");
                // Only resolves JarMain to obtain its name; if the class is absent, the exception
                // lands in the catch below and returns FAILURE.
                Class<?> jarCls = Class.forName(WARBLED_JAR_MAIN_NAME);
                List<String> commands = new ArrayList<String>();
                // Add java path
                commands.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
                // Class path wanted
                commands.add("-Djava.class.path=" + System.getProperty("java.class.path"));
                 // Tableau root dir.
                commands.add("-Dtableau.jar.root=" + FileLocations.RUN_DIR);
                // used to make warbler spew out the full error when it fails
                commands.add("-Dwarbler.debug" + "=true");
                // The main class goes after the JVM options and before the pass-through arguments,
                // so the arguments reach JarMain and not java.
                commands.add(jarCls.getCanonicalName());
                // Pass the tabadmin arguments through.
                for (String arg : args) {
                    commands.add(arg);
                }
                ProcessBuilder processBuilder = new ProcessBuilder(commands);
                processBuilder.redirectErrorStream(true);
                // The child writes straight to this process's console, so no pipe has to be
                // drained for waitFor to return.
                processBuilder.inheritIO();
                // start
                Process process = processBuilder.start();
                // Blocks the calling request until the child exits; any nonzero status, such as 1
                // or 2, becomes the same FAILURE.
                int exitCodeReturned = process.waitFor();
                if (exitCodeReturned != 0) {
                    LOGGER.info("Execution of tabadmin command failed");
                    return ExitCode.FAILURE;
                }
                LOGGER.info("Execution of tabadmin command completed successfully");
            }
            // In the dev tree, success means only that runScriptlet returned without throwing.
            return ExitCode.SUCCESS;
        } catch (Throwable e) {
            LOGGER.error("Command execution failed" , e);
            return ExitCode.FAILURE;
        }
    }
}
