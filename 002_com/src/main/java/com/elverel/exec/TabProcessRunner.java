package com.elverel.exec;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.exec.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a child process: configure it with the with... methods, then execute() it. The output (and
 * the error output unless it is redirected) goes line by line to the line processor, which is
 * closed when the process has ended; without a line processor the output is logged at debug level.
 */
public class TabProcessRunner
{
    /** Kept so callers may name the line processor through this class. */
    public interface ILineProcessor extends com.elverel.exec.ILineProcessor
    {
    }

    private static final Logger s_logger = LoggerFactory.getLogger(TabProcessRunner.class);

    private final ProcessBuilder m_builder;
    private final List<String> m_command = new ArrayList<>();
    private com.elverel.exec.ILineProcessor m_lineProcessor;
    private boolean m_sudo;
    private boolean m_outputRedirected;
    private boolean m_errorRedirected;
    private volatile Process m_process;
    private volatile Throwable m_outputFailure;

    private TabProcessRunner(ProcessBuilder builder)
    {
        m_builder = builder;
        if (builder.command() != null)
        {
            m_command.addAll(builder.command());
        }
    }

    public static TabProcessRunner newInstance()
    {
        return new TabProcessRunner(new ProcessBuilder());
    }

    public static TabProcessRunner newInstance(ProcessBuilder builder)
    {
        return new TabProcessRunner(builder);
    }

    public TabProcessRunner withCommands(String... command)
    {
        return withCommands(Arrays.asList(command));
    }

    public TabProcessRunner withCommands(List<String> command)
    {
        m_command.clear();
        m_command.addAll(command);
        return this;
    }

    /**
     * @param handleQuoting whether an argument with spaces is quoted, as {@link CommandLine} does
     */
    public TabProcessRunner withCommands(List<String> command, boolean handleQuoting)
    {
        if (command.isEmpty())
        {
            return withCommands(command);
        }
        CommandLine commandLine = new CommandLine(command.get(0));
        for (String argument : command.subList(1, command.size()))
        {
            commandLine.addArgument(argument, handleQuoting);
        }
        return withCommand(commandLine);
    }

    public TabProcessRunner withCommand(CommandLine commandLine)
    {
        return withCommands(Arrays.asList(commandLine.toStrings()));
    }

    public TabProcessRunner withCommandLine(CommandLine commandLine)
    {
        return withCommand(commandLine);
    }

    /** Adds one argument after the command; one with spaces is quoted, as {@link CommandLine} does. */
    public TabProcessRunner appendCommand(String argument)
    {
        return appendCommand(argument, true);
    }

    public TabProcessRunner appendCommand(String argument, boolean handleQuoting)
    {
        m_command.add(handleQuoting ? org.apache.commons.exec.util.StringUtils.quoteArgument(argument) : argument);
        return this;
    }

    /** Parses the line into the program and its arguments, quotes respected. */
    public TabProcessRunner withCommandLine(String commandLine)
    {
        return withCommand(CommandLine.parse(commandLine));
    }

    /** Runs the command through "sudo -n", which fails instead of asking for a password. */
    public TabProcessRunner withSudo()
    {
        m_sudo = true;
        return this;
    }

    public TabProcessRunner withDirectory(File directory)
    {
        m_builder.directory(directory);
        return this;
    }

    public TabProcessRunner withDirectory(Path directory)
    {
        return withDirectory(directory.toFile());
    }

    public TabProcessRunner withDirectory(String directory)
    {
        return withDirectory(new File(directory));
    }

    public TabProcessRunner withEnvironment(String name, String value)
    {
        m_builder.environment().put(name, value);
        return this;
    }

    /** Adds the variables to the environment inherited from this process. */
    public TabProcessRunner withEnvironment(Map<String, String> environment)
    {
        m_builder.environment().putAll(environment);
        return this;
    }

    public TabProcessRunner withLineProcessor(com.elverel.exec.ILineProcessor lineProcessor)
    {
        m_lineProcessor = lineProcessor;
        return this;
    }

    public TabProcessRunner withRedirectErrorToStdout()
    {
        m_builder.redirectErrorStream(true);
        return this;
    }

    public TabProcessRunner withRedirectErrorToFile(File file)
    {
        m_builder.redirectError(file);
        m_errorRedirected = true;
        return this;
    }

    public TabProcessRunner withRedirectOutput(File file)
    {
        m_builder.redirectOutput(file);
        m_outputRedirected = true;
        return this;
    }

    /** The process started by the last execution, or null before it. */
    public Process getProcess()
    {
        return m_process;
    }

    /** Runs the process to its end and returns its exit code. */
    public int execute() throws IOException, InterruptedException, ExecutionException
    {
        Process process = start();
        try
        {
            int exitCode = process.waitFor();
            finish(process, true);
            checkOutputFailure();
            return exitCode;
        }
        catch (InterruptedException e)
        {
            process.destroyForcibly();
            finish(process, false);
            throw e;
        }
    }

    /**
     * Runs the process and returns its exit code.
     *
     * @throws TimeoutException when it has not ended within the timeout; it is then killed
     */
    public int execute(Duration timeout) throws IOException, InterruptedException, ExecutionException, TimeoutException
    {
        Process process = start();
        boolean ended;
        try
        {
            ended = process.waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            process.destroyForcibly();
            finish(process, false);
            throw e;
        }
        if (!ended)
        {
            process.destroyForcibly();
            finish(process, false);
            throw new TimeoutException("Process " + describe() + " did not end within " + timeout);
        }
        finish(process, true);
        checkOutputFailure();
        return process.exitValue();
    }

    public int execute(long timeout, TimeUnit unit) throws IOException, InterruptedException, ExecutionException, TimeoutException
    {
        return execute(Duration.ofMillis(unit.toMillis(timeout)));
    }

    /**
     * Starts the process; the future completes with its exit code, or fails as the output
     * processor failed.
     */
    public Future<Integer> executeAsync() throws IOException
    {
        Process process = start();
        return process.onExit().thenApply(p -> {
            finish(p, true);
            Throwable failure = m_outputFailure;
            if (failure != null)
            {
                throw new java.util.concurrent.CompletionException(failure);
            }
            return p.exitValue();
        });
    }

    /**
     * @throws ExecutionException when the line processor failed on the output
     */
    private void checkOutputFailure() throws ExecutionException
    {
        Throwable failure = m_outputFailure;
        if (failure != null)
        {
            throw new ExecutionException("Failed to process the output of " + describe(), failure);
        }
    }

    private final List<Thread> m_readers = Collections.synchronizedList(new ArrayList<>());

    private Process start() throws IOException
    {
        if (m_command.isEmpty())
        {
            throw new IllegalStateException("No command to run");
        }
        List<String> command = new ArrayList<>();
        if (m_sudo)
        {
            command.add("sudo");
            command.add("-n");
        }
        command.addAll(m_command);
        m_builder.command(command);
        s_logger.debug("Running {}", describe());

        Process process = m_builder.start();
        m_process = process;
        m_outputFailure = null;
        m_readers.clear();
        if (!m_outputRedirected)
        {
            m_readers.add(pump(process.getInputStream()));
        }
        if (!m_builder.redirectErrorStream() && !m_errorRedirected)
        {
            m_readers.add(pump(process.getErrorStream()));
        }
        return process;
    }

    private Thread pump(InputStream stream)
    {
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset())))
            {
                String line;
                while ((line = lines.readLine()) != null)
                {
                    if (m_lineProcessor != null)
                    {
                        m_lineProcessor.processLine(line);
                    }
                    else
                    {
                        s_logger.debug("{}", line);
                    }
                }
            }
            catch (IOException e)
            {
                s_logger.debug("Output of {} ended: {}", describe(), e.getMessage());
            }
            catch (RuntimeException | Error e)
            {
                m_outputFailure = e;
                s_logger.warn("Failed to process the output of {}", describe(), e);
            }
        }, "process-output-" + m_command.get(0));
        reader.setDaemon(true);
        reader.start();
        return reader;
    }

    /** Waits for the output to be read (when the process ended on its own) and closes the processor. */
    private void finish(Process process, boolean drain)
    {
        List<Thread> readers;
        synchronized (m_readers)
        {
            readers = new ArrayList<>(m_readers);
        }
        for (Thread reader : readers)
        {
            try
            {
                reader.join(drain ? 0 : 1000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (m_lineProcessor != null)
        {
            try
            {
                m_lineProcessor.close();
            }
            catch (Exception e)
            {
                s_logger.warn("Failed to close the output processor of {}", describe(), e);
            }
        }
    }

    private String describe()
    {
        return String.join(" ", m_command);
    }
}
