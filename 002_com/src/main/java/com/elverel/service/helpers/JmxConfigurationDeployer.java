/*
 * Only deployAccessAndPasswordFiles does work: JmxSecurityHelper decides whether JMX is secured.
 * When it is not, the files at the paths named by jmx.password.file and jmx.access.file are
 * deleted. When it is, the user, password and access level are read and each file is written
 * through writeOwnerOnly, which locks the file down before any content goes in and, where POSIX
 * permissions exist, makes it read-only afterwards.
 */
package com.elverel.service.helpers;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.JmxSecurityHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the JMX password and access files of a service when its JMX connections are secured
 * (see {@link JmxSecurityHelper}): the password file holds "&lt;jmx.user.name&gt;
 * &lt;jmx.user.password&gt;", the access file "&lt;jmx.user.name&gt; &lt;jmx.user.access&gt;". The
 * JVM reads them only when no one but their owner may, so they are made owner-only for the account
 * the service runs as (which writes them). With JMX security off, stale files are removed.
 */
public class JmxConfigurationDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(JmxConfigurationDeployer.class);
    /**
     * Access level written when jmx.user.access is unset.
     */
    private static final String DEFAULT_ACCESS = "readonly";

    /** The account the service, and so the reader of the files, runs as. */
    public enum RunAsUserType {
        TABSVC_USER,
        NETWORK_SERVICE,
        PRIVILEGED_USER
    }

    private final ServiceEnvironment m_serviceEnvironment;
    private final IConfigurationSettings m_config;
    /**
     * Read here only for the log line.
     */
    private final RunAsUserType m_runAsUserType;

    public JmxConfigurationDeployer(ServiceEnvironment serviceEnvironment, IConfigurationSettings config,
                                    RunAsUserType runAsUserType) {
        m_serviceEnvironment = serviceEnvironment;
        m_config = config;
        m_runAsUserType = runAsUserType;
    }

    public void deployAccessAndPasswordFiles() throws IOException {
        JmxSecurityHelper helper = new JmxSecurityHelper(m_config);
        if (!helper.isJMXSecurityEnabled()) {
            // The paths come straight from the settings; a key that is unset deletes nothing, and
            // a missing file is no error.
            deleteIfConfigured("jmx.password.file");
            deleteIfConfigured("jmx.access.file");
            return;
        }
        // Both required values are checked before either file is written, so a missing one leaves
        // the existing files as they were.
        String user = required("jmx.user.name");
        String password = required("jmx.user.password");
        // For user monitor with no jmx.user.access set, the access file line becomes "monitor
        // readonly".
        String access = m_config.get("jmx.user.access") == null ? DEFAULT_ACCESS : m_config.get("jmx.user.access").toString();
        writeOwnerOnly(Paths.get(helper.getJmxPasswordFilePath()), user + " " + password + System.lineSeparator());
        writeOwnerOnly(Paths.get(helper.getJmxAccessFilePath()), user + " " + access + System.lineSeparator());
        LOGGER.info("Deployed the JMX access and password files of {} (run as {})",
            m_serviceEnvironment.getUniqueName(), m_runAsUserType);
    }

    private String required(String key) {
        Object value = m_config.get(key);
        // An empty string counts as missing.
        if (value == null || value.toString().isEmpty()) {
            throw new IllegalStateException(key + " is required when JMX security is enabled");
        }
        return value.toString();
    }

    private void deleteIfConfigured(String key) throws IOException {
        Object value = m_config.get(key);
        if (value != null) {
            Files.deleteIfExists(Paths.get(value.toString()));
        }
    }

    private static void writeOwnerOnly(Path file, String content) throws IOException {
        // A relative name with no directory part has no parent to create.
        if (file.toAbsolutePath().getParent() != null) {
            Files.createDirectories(file.toAbsolutePath().getParent());
        }
        // A file from an earlier deploy is read-only, so writing into it would fail; deleting it
        // first also lets createFile succeed and starts the permissions fresh.
        Files.deleteIfExists(file);
        Files.createFile(file);
        // Permissions are narrowed before the content is written, so the password never sits in a
        // file others may read.
        if (Files.getFileAttributeView(file, PosixFileAttributeView.class) != null) {
            Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
        } else {
            restrictAclToOwner(file);
        }
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        // Drops the owner's write permission once the content is in.
        if (Files.getFileAttributeView(file, PosixFileAttributeView.class) != null) {
            Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("r--------"));
        }
    }

    private static void restrictAclToOwner(Path file) throws IOException {
        AclFileAttributeView view = Files.getFileAttributeView(file, AclFileAttributeView.class);
        if (view == null) {
            // Without an ACL view the file keeps whatever permissions it was created with.
            return;
        }
        AclEntry entry = AclEntry.newBuilder()
            .setType(AclEntryType.ALLOW)
            .setPrincipal(view.getOwner())
            .setPermissions(EnumSet.allOf(AclEntryPermission.class))
            .build();
        // setAcl replaces the whole list, so every entry for any other principal, inherited ones
        // included, is dropped.
        view.setAcl(Collections.singletonList(entry));
    }
}
