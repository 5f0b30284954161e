package com.elverel.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What Linux needs to run a service's processes.
 */
public final class LinuxServiceManager
{
    /** Where in a service's directory its packages put their shared libraries. */
    private static final List<String> LIBRARY_DIRECTORIES = Arrays.asList("lib", "bin");

    private LinuxServiceManager()
    {
    }

    /**
     * The LD_PRELOAD value for a process of the service: the current value with the service's own
     * jemalloc library (a libjemalloc.so* file in the lib or bin folder of its directory) put in
     * front, so the process allocates memory with it. The current value is returned unchanged when
     * the service ships no jemalloc or the library is already preloaded.
     */
    public static String buildJeMallocLdPreloadEnvironmentVariable(ServiceEnvironment serviceEnvironment,
                                                                   String currentLdPreload)
    {
        Optional<Path> jemalloc = findJeMalloc(serviceEnvironment.getServiceDir());
        if (!jemalloc.isPresent())
        {
            return currentLdPreload;
        }
        String library = jemalloc.get().toString();
        List<String> entries = Arrays.stream(currentLdPreload.split("[ :]"))
            .filter(entry -> !entry.isEmpty())
            .collect(Collectors.toList());
        if (entries.contains(library))
        {
            return currentLdPreload;
        }
        return entries.isEmpty() ? library : library + ":" + String.join(":", entries);
    }

    private static Optional<Path> findJeMalloc(Path serviceDir)
    {
        for (String directory : LIBRARY_DIRECTORIES)
        {
            Path libraryDir = serviceDir.resolve(directory);
            if (!Files.isDirectory(libraryDir))
            {
                continue;
            }
            try (Stream<Path> files = Files.list(libraryDir))
            {
                Optional<Path> found = files
                    .filter(file -> file.getFileName().toString().startsWith("libjemalloc.so"))
                    .sorted()
                    .findFirst();
                if (found.isPresent())
                {
                    return found;
                }
            }
            catch (IOException e)
            {
                // An unreadable folder holds no library we can preload.
            }
        }
        return Optional.empty();
    }
}
