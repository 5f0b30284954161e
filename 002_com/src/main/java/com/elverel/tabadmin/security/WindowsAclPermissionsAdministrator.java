/*
 * Grants and narrows rights on files and directories through the NIO ACL view, and does nothing to
 * a path whose file system offers no such view. Rights come in three sets: FULL, READ_EXECUTE, and
 * CHANGE, which holds every right outside READ_EXECUTE. Every grant goes through grant, which adds
 * one ALLOW entry for an account after the ACL's leading DENY entries. The service user gets read
 * and execute on the service or root directory and full rights on its own directories, while
 * NETWORK SERVICE gets whichever set the caller names. Narrowing strips rights from non-owner
 * ALLOW entries, and resetPermissions rebuilds an ACL from what the parent hands down.
 */
package com.elverel.tabadmin.security;

import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.UserPrincipal;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File permissions and rights on Windows, as inherited ACL entries.
 */
public class WindowsAclPermissionsAdministrator implements IFilePermissions, IPermissionsAdministrator {
    private static final Logger LOGGER = LoggerFactory.getLogger(WindowsAclPermissionsAdministrator.class);
    /**
     * grantAll looks this account name up through the file system's principal lookup service, so
     * it has to resolve on the machine; otherwise the lookup fails with an IOException.
     */
    static final String NETWORK_SERVICE = "NT AUTHORITY\\NETWORK SERVICE";

    private static final Set<AclEntryPermission> FULL = EnumSet.allOf(AclEntryPermission.class);
    private static final Set<AclEntryPermission> READ_EXECUTE = EnumSet.of(
            AclEntryPermission.READ_DATA, AclEntryPermission.READ_ATTRIBUTES, AclEntryPermission.READ_NAMED_ATTRS,
            AclEntryPermission.READ_ACL, AclEntryPermission.EXECUTE, AclEntryPermission.SYNCHRONIZE);
    /**
     * Holds all rights except the six of READ_EXECUTE, such as WRITE_DATA, APPEND_DATA, DELETE,
     * WRITE_ACL and WRITE_OWNER. copyOf is needed because complementOf takes an EnumSet and
     * READ_EXECUTE is typed as a plain Set.
     */
    private static final Set<AclEntryPermission> CHANGE = EnumSet.complementOf(EnumSet.copyOf(READ_EXECUTE));

    @Override
    public void apply(String accountName, ServiceEnvironment serviceEnvironment) throws IOException {
        applyFilePermissions(serviceEnvironment, accountName);
    }

    /** Raw volume access is a user right of the local security policy, which is left to the installer. */
    @Override
    public void applyDiskIO(String accountName) {
        LOGGER.info("Raw disk access of {} is granted by the local security policy", accountName);
    }

    @Override
    public void applyFilePermissions(ServiceEnvironment serviceEnvironment, String runAsUsername) throws IOException {
        // This grant gives the service user only read and execute on the service directory itself.
        grant(serviceEnvironment.getServiceDir(), runAsUsername, READ_EXECUTE);
        // grant skips without error any directory the environment gives as null or that does not
        // exist yet. Each existing directory gets FULL, inherited by what it contains.
        Path[] ownDirs = {serviceEnvironment.getConfigDir(), serviceEnvironment.getDataDir(), serviceEnvironment.getLogDir(),
                serviceEnvironment.getTempDir(), serviceEnvironment.getCacheDir(), serviceEnvironment.getCrashDumpDir()};
        for (Path dir : ownDirs) {
            grant(dir, runAsUsername, FULL);
        }
    }

    @Override
    public void applyFilePermissions(Collection<Path> paths, Path root, String runAsUsername) throws IOException {
        // A failure on one path stops the loop, and the grants already made stay in place.
        grant(root, runAsUsername, READ_EXECUTE);
        for (Path path : paths) {
            grant(path, runAsUsername, FULL);
        }
    }

    @Override
    public void secureServiceDirectory(Set<Path> lockedDownFiles) throws IOException {
        // Paths that do not exist are skipped. An IOException on one file leaves the earlier files
        // already changed.
        for (Path file : lockedDownFiles) {
            AclFileAttributeView view = view(file);
            if (view == null) {
                continue;
            }
            UserPrincipal owner = view.getOwner();
            List<AclEntry> acl = view.getAcl();
            // Only non-owner ALLOW entries holding at least one CHANGE right are rebuilt, and they
            // keep just their READ_EXECUTE rights. For example, an entry with READ_DATA and
            // WRITE_DATA keeps READ_DATA, and one with only WRITE_DATA ends with no rights. DENY
            // entries and the owner's entries stay as they are.
            acl.replaceAll(entry -> entry.type() == AclEntryType.ALLOW && !entry.principal().equals(owner)
                    && entry.permissions().stream().anyMatch(CHANGE::contains)
                    ? AclEntry.newBuilder(entry).setPermissions(entry.permissions().stream()
                            .filter(p -> !CHANGE.contains(p)).toArray(AclEntryPermission[]::new)).build()
                    : entry);
            // The whole list is written back and replaces the file's ACL.
            view.setAcl(acl);
        }
    }

    @Override
    public void grantNetworkServiceFullPermissions(Set<Path> paths) {
        grantAll(paths, FULL);
    }

    @Override
    public void setNetworkServiceReadExecute(Set<Path> paths) {
        grantAll(paths, READ_EXECUTE);
    }

    @Override
    public void reducePermissionsToReadExecute(Set<Path> paths) {
        // Wrapping IOException in UncheckedIOException means this method throws no checked
        // exception. Paths before the failing one stay reduced.
        try {
            for (Path path : paths) {
                AclFileAttributeView view = view(path);
                if (view == null) {
                    continue;
                }
                UserPrincipal owner = view.getOwner();
                List<AclEntry> acl = view.getAcl();
                for (int i = 0; i < acl.size(); i++) {
                    AclEntry entry = acl.get(i);
                    // Every non-owner ALLOW entry is rebuilt, even one that already holds only
                    // READ_EXECUTE rights. It keeps the intersection of its rights with
                    // READ_EXECUTE, so FULL becomes exactly READ_EXECUTE.
                    if (entry.type() == AclEntryType.ALLOW && !entry.principal().equals(owner)) {
                        Set<AclEntryPermission> kept = EnumSet.noneOf(AclEntryPermission.class);
                        kept.addAll(entry.permissions());
                        kept.retainAll(READ_EXECUTE);
                        acl.set(i, AclEntry.newBuilder(entry).setPermissions(kept).build());
                    }
                }
                view.setAcl(acl);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void resetPermissions(Path path) throws IOException {
        AclFileAttributeView view = view(path);
        // toAbsolutePath gives a relative name such as "a.txt" a parent to read. A root has no
        // parent, so view returns null and nothing is changed.
        AclFileAttributeView parentView = view(path.toAbsolutePath().getParent());
        if (view == null || parentView == null) {
            return;
        }
        // A directory takes entries marked DIRECTORY_INHERIT, and a file takes those marked
        // FILE_INHERIT.
        AclEntryFlag inheritFlag = Files.isDirectory(path) ? AclEntryFlag.DIRECTORY_INHERIT : AclEntryFlag.FILE_INHERIT;
        List<AclEntry> acl = new java.util.ArrayList<>();
        for (AclEntry entry : parentView.getAcl()) {
            if (entry.flags().contains(inheritFlag)) {
                Set<AclEntryFlag> flags = EnumSet.noneOf(AclEntryFlag.class);
                flags.addAll(entry.flags());
                // Dropping INHERIT_ONLY makes a copied entry apply to the directory itself, while
                // its inherit flags still pass it on to children. A file keeps no flags at all.
                flags.remove(AclEntryFlag.INHERIT_ONLY);
                if (!Files.isDirectory(path)) {
                    flags.clear();
                }
                acl.add(AclEntry.newBuilder(entry).setFlags(flags).build());
            }
        }
        // The copies replace the whole ACL, explicit entries included. A parent with no matching
        // entries leaves an empty ACL.
        view.setAcl(acl);
    }

    private void grantAll(Set<Path> paths, Set<AclEntryPermission> permissions) {
        try {
            for (Path path : paths) {
                // Every path is granted to NETWORK SERVICE. A failure stops the loop, and earlier
                // paths keep their new entry.
                grant(path, NETWORK_SERVICE, permissions);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static AclFileAttributeView view(Path path) {
        // Null and missing paths give null. Files.getFileAttributeView itself returns null when
        // the file system has no ACL view, so callers need only one null test.
        if (path == null || !Files.exists(path)) {
            return null;
        }
        return Files.getFileAttributeView(path, AclFileAttributeView.class);
    }

    private static void grant(Path path, String accountName, Set<AclEntryPermission> permissions) throws IOException {
        AclFileAttributeView view = view(path);
        if (view == null) {
            return;
        }
        // The account is looked up on the path's own file system. An unknown name throws
        // UserPrincipalNotFoundException, which is an IOException.
        UserPrincipal principal = path.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(accountName);
        // On a directory, both inherit flags pass the entry on to new files and subdirectories. A
        // file's entry gets no flags.
        AclEntry entry = AclEntry.newBuilder()
                .setType(AclEntryType.ALLOW)
                .setPrincipal(principal)
                .setPermissions(permissions)
                .setFlags(Files.isDirectory(path)
                        ? EnumSet.of(AclEntryFlag.FILE_INHERIT, AclEntryFlag.DIRECTORY_INHERIT)
                        : EnumSet.noneOf(AclEntryFlag.class))
                .build();
        List<AclEntry> acl = view.getAcl();
        int index = 0;
        // The new entry goes right after the leading DENY entries and ahead of the other ALLOW
        // entries; for DENY, DENY, ALLOW the index is 2. Each call adds one more entry, and any
        // entries the account already has stay.
        while (index < acl.size() && acl.get(index).type() == AclEntryType.DENY) {
            index++;
        }
        acl.add(index, entry);
        view.setAcl(acl);
        LOGGER.debug("Granted {} {} on {}", accountName, permissions, path);
    }
}
