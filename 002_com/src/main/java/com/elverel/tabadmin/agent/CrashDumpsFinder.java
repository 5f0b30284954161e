/*
 * Finds crash packages, meaning directories that contain a minidump (.dmp but not .full.dmp),
 * orders them newest first by modification time, keeps up to a limit, and lists their files. The
 * constructor only sets up a lazy stream over a directory walk. getCrashArtifacts consumes that
 * stream, so it can be called only once per instance, and close releases the walk.
 */
package com.elverel.tabadmin.agent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CrashDumpsFinder implements AutoCloseable
{
    private static final String MINI_DUMP_EXT = ".dmp";
    private static final String FULL_DUMP_EXT = ".full.dmp";

    private Stream<Path> m_crashPackages;

    public CrashDumpsFinder(Path searchRoot, int maxByCreatedTime) throws IOException
    {
        // Extract crash package directories from crash dump root path
        Comparator<Path> byLatestPath =
                (p1, p2) -> Long.compare(p2.toFile().lastModified(), p1.toFile().lastModified());
        // Dump files up to four levels below searchRoot are found.
        int maxDepth = 4;
        // distinct makes a package with several minidumps count once before the limit is applied.
        m_crashPackages = Files.find(searchRoot, maxDepth,
                                     (path, attr) -> path.toString().endsWith(MINI_DUMP_EXT) &&
                                             !path.toString().endsWith(FULL_DUMP_EXT))
                .map(Path::getParent)
                .distinct()
                .sorted(byLatestPath)
                .limit(maxByCreatedTime);
    }

    public Set<Path> getCrashArtifacts(boolean excludeFullDumps) throws Exception
    {
        Set<Path> crashArtifacts = new HashSet<>();

        // A Java stream can be consumed once, so a second call on the same instance throws
        // IllegalStateException.
        for (Path crashPackage : m_crashPackages.collect(Collectors.toList()))
        {
            try (Stream<Path> stream =
                         Files.find(crashPackage, 1,
                                    (path, attr) -> (!path.toString().endsWith(FULL_DUMP_EXT) || !excludeFullDumps)
                                            && attr.isRegularFile()))
            {
                crashArtifacts.addAll(stream.collect(Collectors.toList()));
            }
        }

        return crashArtifacts;
    }

    public Set<Path> getCrashArtifacts() throws Exception
    {
        return getCrashArtifacts(false);
    }

    @Override
    public void close()
    {
        // Closing the pipeline also closes the underlying Files.find stream and its open directory
        // handles.
        m_crashPackages.close();
    }
}
