/*
 * Configures LinuxSystemProcess instances without starting them; each starts when start is called
 * on the returned object. The command line is split into arguments, and the environment is either
 * replaced or layered over the parent's. Output and error output are merged and appended to the
 * log file. Process ids by name come from scanning the numeric directories of /proc and reading
 * each one's comm file.
 */
package com.elverel.process.linux;

import com.elverel.process.AbstractSystemProcessFactory;
import com.elverel.process.ISystemProcess;
import com.elverel.process.ISystemProcessCallback;
import com.elverel.process.ProcessEnvironmentBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.exec.CommandLine;

/**
 * Processes of a POSIX system, started with {@link ProcessBuilder}; process ids are found through
 * /proc.
 */
public class LinuxSystemProcessFactory extends AbstractSystemProcessFactory
{
    @Override
    public ISystemProcess newInstance(String name, String commandLine, String workingDirectory, String logFile,
            ISystemProcessCallback exitCallback, ProcessEnvironmentBuilder environment, boolean delegationEnabled)
            throws FileNotFoundException
    {
        File directory = new File(workingDirectory);
        if (!directory.isDirectory())
        {
            // Checked now, because ProcessBuilder would only fail on a bad directory later, with
            // an IOException at start.
            throw new FileNotFoundException("Working directory not found: " + workingDirectory);
        }
        // ProcessBuilder runs no shell and takes no single command string, so commons-exec splits
        // the line into the executable and its arguments.
        ProcessBuilder builder = new ProcessBuilder(Arrays.asList(CommandLine.parse(commandLine).toStrings()));
        builder.directory(directory);
        if (!environment.inheritsParentEnvironment())
        {
            // Clearing first leaves only the builder's variables. Otherwise they are put over the
            // inherited copy, and a same-named variable replaces the parent's value.
            builder.environment().clear();
        }
        builder.environment().putAll(environment.build());
        builder.redirectErrorStream(true);
        // Appending keeps the log of earlier runs, including those started again from the same
        // builder.
        builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(logFile)));
        return new LinuxSystemProcess(name, builder, exitCallback);
    }

    @Override
    public List<Integer> retrieveProcessIdsByName(String imageName) throws IOException
    {
        List<Integer> result = new ArrayList<>();
        // The glob keeps only entries that start with a digit, which are the per-process
        // directories named by pid.
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(Paths.get("/proc"), "[0-9]*"))
        {
            for (Path entry : entries)
            {
                Path comm = entry.resolve("comm");
                try
                {
                    String name = new String(Files.readAllBytes(comm), StandardCharsets.UTF_8).trim();
                    // comm holds at most 15 characters of the name
                    if (name.equals(imageName) || (name.length() == 15 && imageName.startsWith(name)))
                    {
                        // A 17-character name such as "abcdefghijklmnopq" appears in comm as
                        // "abcdefghijklmno" and matches by prefix. A comm shorter than 15
                        // characters must equal the name. The directory's name is the pid.
                        result.add(Integer.parseInt(entry.getFileName().toString()));
                    }
                }
                catch (IOException e)
                {
                    // the process ended while listing
                }
            }
        }
        return result;
    }
}
