package com.elverel.tabadmin.agent;

import com.elverel.exec.TabProcessRunner;

import java.nio.file.Path;
import java.time.Duration;

/**
 * Runner for MSInfo32 utility.
 */
public class MSInfoRunner
{
    // How long to let msinfo32 run.
    private static final int MSINFO_TIMEOUT_MINUTES = 10;

    // Invokes the msinfo32 utility and returns its output file.
    public Path runMSInfo(Path tempDir) throws Exception
    {
        Path tempFile = tempDir.resolve("msinfo32.nfo");
        TabProcessRunner runner = TabProcessRunner.newInstance()
                                                  .withDirectory(tempDir);

        // The relative file name is resolved against the working directory tempDir, which is why
        // it matches tempFile.
        runner.withCommands("msinfo32",
                            "-nfo",
                            "msinfo32.nfo");

        runner.execute(Duration.ofMinutes(MSINFO_TIMEOUT_MINUTES));

        // The path is returned without checking that msinfo32 actually wrote the file.
        return tempFile;
    }
}
