/*
 * Implements file permissions and rights with POSIX calls. Giving an account access means making
 * it the owner of each existing directory tree. Locking files down clears their group and others
 * write bits. Reducing to read and execute clears every write bit through whole trees. Resetting
 * copies the parent directory's mode onto a path. The NetworkService and disk rights operations
 * only log.
 */
package com.elverel.tabadmin.security;

import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileOwnerAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File permissions and rights on Linux: the run-as account owns the service's directories.
 * NetworkService and raw disk rights exist only on Windows.
 */
public class PosixFilePermissionsAdministrator implements IFilePermissions, IPermissionsAdministrator {
    private static final Logger LOGGER = LoggerFactory.getLogger(PosixFilePermissionsAdministrator.class);
    /**
     * All three write bits, used by reducePermissionsToReadExecute so that not even the owner
     * keeps write.
     */
    private static final Set<PosixFilePermission> WRITE = EnumSet.of(
            PosixFilePermission.OWNER_WRITE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.OTHERS_WRITE);
    /**
     * Only group and others write, so the owner keeps write on locked-down files.
     */
    private static final Set<PosixFilePermission> OTHERS_WRITE = EnumSet.of(
            PosixFilePermission.GROUP_WRITE, PosixFilePermission.OTHERS_WRITE);

    @Override
    public void apply(String accountName, ServiceEnvironment serviceEnvironment) throws IOException {
        applyFilePermissions(serviceEnvironment, accountName);
    }

    @Override
    public void applyDiskIO(String accountName) {
        LOGGER.debug("No disk rights to give {} on this platform", accountName);
    }

    @Override
    public void applyFilePermissions(ServiceEnvironment serviceEnvironment, String runAsUsername) throws IOException {
        // Null or missing directories are skipped rather than failing.
        Path[] ownDirs = {serviceEnvironment.getConfigDir(), serviceEnvironment.getDataDir(), serviceEnvironment.getLogDir(),
                serviceEnvironment.getTempDir(), serviceEnvironment.getCacheDir(), serviceEnvironment.getCrashDumpDir()};
        for (Path dir : ownDirs) {
            if (dir != null && Files.exists(dir)) {
                // The name is looked up again for each directory. An unknown name makes the lookup
                // service throw UserPrincipalNotFoundException, an IOException.
                chownRecursively(dir, lookup(dir, runAsUsername));
            }
        }
    }

    @Override
    public void applyFilePermissions(Collection<Path> paths, Path root, String runAsUsername) throws IOException {
        for (Path path : paths) {
            if (Files.exists(path)) {
                chownRecursively(path, lookup(path, runAsUsername));
            }
        }
    }

    @Override
    public void secureServiceDirectory(Set<Path> lockedDownFiles) throws IOException {
        for (Path file : lockedDownFiles) {
            if (Files.exists(file)) {
                Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(file);
                // Applies to each listed path alone, not what lies below it. For example,
                // rwxrwxr-x becomes rwxr-xr-x.
                permissions.removeAll(OTHERS_WRITE);
                Files.setPosixFilePermissions(file, permissions);
            }
        }
    }

    @Override
    public void grantNetworkServiceFullPermissions(Set<Path> paths) {
        LOGGER.debug("There is no NetworkService account on this platform; {} left as they are", paths);
    }

    @Override
    public void setNetworkServiceReadExecute(Set<Path> paths) {
        LOGGER.debug("There is no NetworkService account on this platform; {} left as they are", paths);
    }

    @Override
    public void reducePermissionsToReadExecute(Set<Path> paths) {
        // IOException is wrapped because this interface method declares no checked exception. The
        // first failure stops the loop, and trees already handled stay changed.
        try {
            for (Path path : paths) {
                if (!Files.exists(path)) {
                    continue;
                }
                try (Stream<Path> tree = Files.walk(path)) {
                    for (Path each : (Iterable<Path>) tree::iterator) {
                        Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(each);
                        // Execute bits stay, so rw-rw-r-- becomes r--r--r-- and rwxr-xr-x becomes
                        // r-xr-xr-x.
                        permissions.removeAll(WRITE);
                        Files.setPosixFilePermissions(each, permissions);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void resetPermissions(Path path) throws IOException {
        // toAbsolutePath gives even a bare relative name a parent. Only a filesystem root has
        // none, and it is left unchanged.
        Path parent = path.toAbsolutePath().getParent();
        if (parent == null) {
            return;
        }
        Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(parent);
        // A non-directory takes the parent's bits without execute, so a parent with rwxr-x---
        // gives a file rw-r-----.
        if (!Files.isDirectory(path)) {
            permissions.removeAll(EnumSet.of(PosixFilePermission.OWNER_EXECUTE,
                    PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.OTHERS_EXECUTE));
        }
        Files.setPosixFilePermissions(path, permissions);
    }

    private static UserPrincipal lookup(Path path, String username) throws IOException {
        // A null username fails here with a NullPointerException naming "username", before any
        // lookup.
        return path.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(Objects.requireNonNull(username, "username"));
    }

    private static void chownRecursively(Path root, UserPrincipal owner) throws IOException {
        try (Stream<Path> tree = Files.walk(root)) {
            for (Path each : (Iterable<Path>) tree::iterator) {
                // The configured root may be a link; a link below it is changed itself, never its target.
                LinkOption[] options = each.equals(root) ? new LinkOption[0] : new LinkOption[] {LinkOption.NOFOLLOW_LINKS};
                // Files.walk yields the root first and then everything below it. Entries already
                // owned by the account are not rewritten.
                if (!owner.equals(Files.getOwner(each, options))) {
                    Files.getFileAttributeView(each, FileOwnerAttributeView.class, options).setOwner(owner);
                }
            }
        }
        // Logged only once the whole tree has been walked without error.
        LOGGER.debug("{} now belongs to {}", root, owner.getName());
    }
}
