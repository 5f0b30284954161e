package com.elverel.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

/**
 * The JSON file the administration agent writes the cluster's service instances to
 * ({@link ServiceRegistryFileContent}) and services read them from.
 * <p>
 * The file is {@value #FILE_NAME} in the cluster directory, {@code <data.dir>/data/<config.name>}
 * (the directory that also holds the {@code services} directory of the deployed services). The
 * agent names it by its "data.dir" and "config.name" settings; a service made with the
 * no-argument constructor finds it from its inferred service environment, as the parent of the
 * directory its service directory lies in. Its per-service config directory is not used, as the
 * agent writes one file for all the services of a node.
 * <p>
 * Reads and writes hold a lock on {@value #FILE_NAME}{@code .lock} beside the file; a write
 * replaces the file whole, so a reader never sees half of one.
 */
public class ServiceRegistryInfoFile {
    public static final String FILE_NAME = "serviceregistry.json";
    private static final long LOCK_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);
    private static final long LOCK_RETRY_MILLIS = 50;
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /** File locks are held by the JVM, so the threads of one process take turns here first. */
    private static final Object PROCESS_LOCK = new Object();

    private final Path m_file;

    /** The file of the cluster the running service belongs to. */
    public ServiceRegistryInfoFile() {
        this(getClusterDir(StartupHelpers.inferServiceEnvironment()).resolve(FILE_NAME));
    }

    /** The file of the named cluster configuration under the data directory. */
    public ServiceRegistryInfoFile(String dataDir, String configName) {
        this(Paths.get(dataDir, "data", configName, FILE_NAME));
    }

    public ServiceRegistryInfoFile(Path file) {
        m_file = file;
    }

    public Path getPath() {
        return m_file;
    }

    /** The content of the file, or null when there is no file yet. */
    public ServiceRegistryFileContent read() {
        synchronized (PROCESS_LOCK) {
            try (FileChannel lockChannel = openLockChannel(); FileLock lock = acquire(lockChannel, true)) {
                return MAPPER.readValue(Files.readAllBytes(m_file), ServiceRegistryFileContent.class);
            } catch (NoSuchFileException e) {
                return null;
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + m_file, e);
            }
        }
    }

    /** Replaces the content of the file. */
    public void write(ServiceRegistryFileContent content) {
        synchronized (PROCESS_LOCK) {
            try {
                Files.createDirectories(m_file.getParent());
                try (FileChannel lockChannel = openLockChannel(); FileLock lock = acquire(lockChannel, false)) {
                    Path temp = Files.createTempFile(m_file.getParent(), FILE_NAME, ".tmp");
                    try {
                        Files.write(temp, MAPPER.writerWithDefaultPrettyPrinter().writeValueAsBytes(content));
                        Files.move(temp, m_file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                    } finally {
                        Files.deleteIfExists(temp);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot write " + m_file, e);
            }
        }
    }

    private FileChannel openLockChannel() throws IOException {
        Path lockFile = m_file.resolveSibling(FILE_NAME + ".lock");
        if (!Files.isDirectory(lockFile.getParent())) {
            throw new NoSuchFileException(m_file.toString());
        }
        return FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
    }

    private FileLock acquire(FileChannel channel, boolean shared) throws IOException {
        long deadline = System.currentTimeMillis() + LOCK_TIMEOUT_MILLIS;
        while (true) {
            FileLock lock = channel.tryLock(0L, Long.MAX_VALUE, shared);
            if (lock != null) {
                return lock;
            }
            if (System.currentTimeMillis() >= deadline) {
                throw new FileLockTimeoutException("Timed out waiting " + LOCK_TIMEOUT_MILLIS + " ms for the lock of " + m_file);
            }
            try {
                Thread.sleep(LOCK_RETRY_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new FileLockTimeoutException("Interrupted waiting for the lock of " + m_file, e);
            }
        }
    }

    private static Path getClusterDir(ServiceEnvironment environment) {
        return environment.getServiceDir().toAbsolutePath().getParent().getParent();
    }
}
