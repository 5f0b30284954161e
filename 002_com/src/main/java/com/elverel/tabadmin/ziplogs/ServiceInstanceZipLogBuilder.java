package com.elverel.tabadmin.ziplogs;

import com.google.common.base.Preconditions;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.webapp.asyncjobs.AugmentedZiplogsJobParam;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the logs and configuration of one service instance into a zip file in the service's
 * temp directory. Subclasses add what else their service has to offer.
 */
public class ServiceInstanceZipLogBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceInstanceZipLogBuilder.class);

    protected final ServiceEnvironment m_serviceEnvironment;

    public ServiceInstanceZipLogBuilder(ServiceEnvironment serviceEnvironment) {
        m_serviceEnvironment = Preconditions.checkNotNull(serviceEnvironment);
    }

    /** Collects the service's logs and configuration, whatever their age. */
    public Path collectAndGetServiceLogs() throws IOException {
        return collectAndGetServiceLogs(AugmentedZiplogsJobParam.logsOnly());
    }

    /**
     * Collects what the parameters ask for and returns the zip file, named after the instance,
     * in the service's temp directory.
     */
    public Path collectAndGetServiceLogs(AugmentedZiplogsJobParam params) throws IOException {
        List<ZipTarget> targets = new ArrayList<>(gatherZiplogLogFileInputs(params));
        targets.addAll(gatherZiplogConfigFileInputs(params));
        Collection<Path> unfiltered = getUnfilteredSubtrees(params);

        Path tempDir = m_serviceEnvironment.getTempDir();
        Files.createDirectories(tempDir);
        Path zipFile = tempDir.resolve(m_serviceEnvironment.getInstanceName() + "-logs.zip");
        try (OutputStream out = Files.newOutputStream(zipFile);
             ZipOutputStream zip = new ZipOutputStream(out)) {
            Set<String> written = new HashSet<>();
            for (ZipTarget target : targets) {
                for (Path file : target.listFiles()) {
                    boolean filter = target.isFilter() && unfiltered.stream().noneMatch(file::startsWith);
                    if (filter && !passesFilter(file, params)) {
                        continue;
                    }
                    String name = target.entryName(file);
                    if (written.add(name)) {
                        zip.putNextEntry(new ZipEntry(name));
                        Files.copy(file, zip);
                        zip.closeEntry();
                    }
                }
            }
        } finally {
            cleanup();
        }
        LOGGER.info("Collected the logs of {} in {}", m_serviceEnvironment.getIdentity(), zipFile);
        return zipFile;
    }

    /** The service's log directory. */
    protected Collection<ZipTarget> gatherZiplogLogFileInputs(AugmentedZiplogsJobParam params) {
        Collection<ZipTarget> rval = new ArrayList<>();
        Path logDir = m_serviceEnvironment.getLogDir();
        rval.add(new ZipTarget.Builder(logDir, logDir.getParent()).withRecurse(true).withFilter(true).build());
        return rval;
    }

    /** The service's configuration directory and manifest. */
    protected Collection<ZipTarget> gatherZiplogConfigFileInputs(AugmentedZiplogsJobParam params) {
        Collection<ZipTarget> rval = new ArrayList<>();
        Path configDir = m_serviceEnvironment.getConfigDir();
        rval.add(new ZipTarget.Builder(configDir, configDir.getParent()).withRecurse(true).withFilter(false).build());
        return rval;
    }

    /** Subtrees of the targets whose files are collected whatever their age. */
    protected Collection<Path> getUnfilteredSubtrees(AugmentedZiplogsJobParam params) {
        return new ArrayList<>();
    }

    /** Removes what the gathering made for the zip file only. */
    protected void cleanup() {
    }

    private static boolean passesFilter(Path file, AugmentedZiplogsJobParam params) throws IOException {
        Long minimum = params.getMinimumDateUtc();
        return minimum == null || Files.getLastModifiedTime(file).toMillis() >= minimum;
    }

    /**
     * A file or directory to collect. Its entries are named by their path relative to the base
     * path, or under the relative path override when there is one. With recurse, a directory's
     * whole tree is collected, else its files only; with filter, only files the job's time window
     * keeps.
     */
    public static class ZipTarget {
        private final Path m_path;
        private final Path m_basePath;
        private final boolean m_recurse;
        private final boolean m_filter;
        private final Path m_relativePathOverride;

        public ZipTarget(Path path, Path basePath) {
            this(path, basePath, false, true, null);
        }

        private ZipTarget(Path path, Path basePath, boolean recurse, boolean filter, Path relativePathOverride) {
            m_path = Preconditions.checkNotNull(path);
            m_basePath = Preconditions.checkNotNull(basePath);
            m_recurse = recurse;
            m_filter = filter;
            m_relativePathOverride = relativePathOverride;
        }

        public Path getPath() {
            return m_path;
        }

        public Path getBasePath() {
            return m_basePath;
        }

        public boolean isRecurse() {
            return m_recurse;
        }

        public boolean isFilter() {
            return m_filter;
        }

        /** The regular files of the target; none when it does not exist. */
        List<Path> listFiles() throws IOException {
            if (!Files.exists(m_path)) {
                return new ArrayList<>();
            }
            if (!Files.isDirectory(m_path)) {
                List<Path> single = new ArrayList<>();
                single.add(m_path);
                return single;
            }
            try (Stream<Path> files = m_recurse ? Files.walk(m_path) : Files.list(m_path)) {
                return files.filter(Files::isRegularFile).collect(Collectors.toList());
            }
        }

        String entryName(Path file) {
            Path relative = m_relativePathOverride == null
                    ? m_basePath.relativize(file)
                    : m_relativePathOverride.resolve(m_path.equals(file) ? file.getFileName() : m_path.relativize(file));
            return relative.toString().replace('\\', '/');
        }

        public static class Builder {
            private final Path m_path;
            private final Path m_basePath;
            private boolean m_recurse;
            private boolean m_filter = true;
            private Path m_relativePathOverride;

            public Builder(Path path, Path basePath) {
                m_path = path;
                m_basePath = basePath;
            }

            public Builder withRecurse(boolean recurse) {
                m_recurse = recurse;
                return this;
            }

            public Builder withFilter(boolean filter) {
                m_filter = filter;
                return this;
            }

            public Builder withRelativePathOverride(Path relativePathOverride) {
                m_relativePathOverride = relativePathOverride;
                return this;
            }

            public ZipTarget build() {
                return new ZipTarget(m_path, m_basePath, m_recurse, m_filter, m_relativePathOverride);
            }
        }
    }
}
