package com.elverel.db.maintenance;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclFileAttributeView;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnoses database connection issues.
 */
class DatabaseDiagnostics {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseDiagnostics.class);

    private final Path m_dataDir;
    private final Path m_configDir;
    private final String m_baseContext;

    /**
     * Constructor for DatabaseDiagnostics, takes the paths to the data directory and the configuration
     * directory, so that it can verify if the database has been initialized.
     *
     * @param dataDir Data directory for the database.
     * @param configDir Configuration directory for the database.
     * @param baseContext Base error message we will use to provide to the user.
     */
    public DatabaseDiagnostics(Path dataDir, Path configDir, String baseContext) {
        m_dataDir = dataDir;
        m_configDir = configDir;
        m_baseContext = baseContext;
    }

    /**
     * Diagnoses a generic error trying to run commands against a database. This diagnose would be called when
     * we don't know exactly what failed, we will only check if the data dir and the config dir exist, which is a
     * sign that the database has not been configured properly.
     * @return The error message to show to the user.
     */
    public String diagnose() {
        // Each appended sentence ends in a space, so m_baseContext should end with its own
        // separator to read well when prefixed.
        StringBuilder summaryBld = new StringBuilder(m_baseContext);

        if (!Files.exists(m_dataDir)) {
            summaryBld.append(String.format("The directory %s does not exist. ", m_dataDir));
        }
        if (!Files.exists(m_configDir)) {
            summaryBld.append(String.format("The directory %s does not exist. ", m_configDir));
        }
        // The question is appended even when both directories exist, so the message never comes
        // back as only the base context.
        summaryBld.append("Has the database been initialized?");

        return summaryBld.toString();
    }

    /**
     * Diagnoses whether a database process run by a user can access a directory and all of its children. It checks for
     * files that it cannot access.
     *
     * This operation can be long for directories with a lot of files/the files might be slow to access (e.g. hosted on
     * a network drive)
     *
     * @param dbUser Name of the user that will be run
     * @param path Path that will be accessed by the database.
     * @return If an error occurred, return the error to present it to the user.
     */
    public Optional<String> diagnoseAccess(String dbUser, Path path) {
        // Null arguments fail here with a NullPointerException before any filesystem access.
        Preconditions.checkNotNull(dbUser);
        Preconditions.checkNotNull(path);

        // Files.exists also returns false when existence cannot be determined, for example when
        // access is denied. That is why the message covers both causes.
        if (!Files.exists(path)) {
            return Optional.of(String.format(
                    "Directory %s does not exist or the user \"%s\" does not have permissions to access it."
                , path.toString(), dbUser));
        }

        // This reads the ACLs for the path. It will not generate an error if the database user does not have permissions.
        // That will be determined in the later step of accessing the files.
        try {
            // ACL entries are written only at trace level, so this step leaves no output at normal
            // log levels.
            logUserPermissions(dbUser, path);

            Optional<String> error = canAccessFiles(dbUser, path);
            if (error.isPresent()) {
                return error;
            }
        } catch (Exception e) {
            // do not fail if we cannot search for ACLs or enumerate the tree, but log it
            LOGGER.warn("Could not analyze directory {} for errors", path);
        }

        // Reached both when every file was touched and when the analysis itself threw. Either way
        // the caller sees no error.
        return Optional.empty();
    }

    /**
     * Logs the ACLS for the database.
     * @param dbUser Name of the user that will run the database.
     * @param path Path to the directory that the data will use.
     */
    private void logUserPermissions(String dbUser, Path path) {
        AclFileAttributeView view = Files
                .getFileAttributeView(path, AclFileAttributeView.class);
        // getFileAttributeView returns null when the file system has no ACL view, as on POSIX-only
        // file systems. That is logged rather than treated as a failure.
        if (view == null) {
            LOGGER.warn("Could not read ACLs for {}.", path);
            return;
        }

        try
        {
            for (AclEntry entry : view.getAcl()) {
                LOGGER.trace("  {}", formatPermissions(entry));
            }
        } catch (IOException e) {
            LOGGER.error("Failed to read permissions on {}", path);
        }
    }

    private String formatPermissions(AclEntry entry) {
        // Sort the permissions
        SortedSet<AclEntryPermission> sortedPermissions = new TreeSet<>(entry.permissions());
        List<String> permissionEntries = sortedPermissions.stream().map(p -> p.toString()).collect(Collectors.toList());

        return String.format("User=%s Permissions=%s",
                entry.principal().getName(), String.join(",", permissionEntries));
    }

    /**
     * Checks if the given user has access to all  the data files under the path. It will try to touch each file.
     * If the touch command fails, we will report the first file it fails on.
     *
     * @param dbUser Name of the user that will run the database.
     * @param path Path to the directory that will be checked.
     * @return Optional that contains the error message to present to the user, if any errors occurred.
     */
    private Optional<String> canAccessFiles(String dbUser, Path path) {
        LOGGER.info("Checking whether files under {} are being held.", path);
        // Never null past the try: it is either assigned by the walk, or the catch returns first.
        Optional<Path> inaccessibleFile = null;
        try (Stream<Path> files = Files.walk(path)) {
            // Files.walk includes the start path itself. findAny on this sequential stream stops
            // the walk at the first file that cannot be touched. An error hit mid-walk surfaces as
            // an unchecked exception, which the caller's catch handles.
            inaccessibleFile = files.filter(file -> {
                        try {
                            // If this touch operation fails, we give a positive result for the lambda
                            FileUtils.touch(file.toFile()); // signature is throws IOException, so it is ok
                            return false;
                        } catch (IOException e) {
                            LOGGER.debug("Could not touch {}", file);
                            return true;
                        }})
                        .findAny();
                // we only care about the first one, break at first failure
        } catch (IOException e) {
            // Only an IOException raised while opening the walk reaches this catch.
            return Optional.of(String.format("Could not traverse %s", path.toString()));
        }

        // If we have a file, means we could not touch it, so collect the errors and return them.
        if (inaccessibleFile.isPresent()) {
            return Optional.of(String.format(
                "Could not access %s. Check if the user has permissions or if another process is holding it."
                , inaccessibleFile.get()));
        } else {
            return Optional.empty();
        }
    }
}
