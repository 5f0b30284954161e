package com.elverel.installer.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.co.flamingpenguin.jewel.cli.ArgumentValidationException;

/** The option rules every installer main starts from (the admin user's environment variables unset). */
class ConfigurationTest {

    @Test
    void theTwoFoldersAreMandatoryAndAbsolute() {
        RuntimeException missing = assertThrows(RuntimeException.class, () -> new Configuration(new String[] {"--installDir", "/opt/x"}));
        assertTrue(missing.getCause() instanceof ArgumentValidationException);
        assertTrue(missing.getCause().getMessage().contains("--dataDir"), missing.getCause().getMessage());

        assertThrows(IllegalArgumentException.class, () -> new Configuration(new String[] {"--installDir", "opt/x", "--dataDir", "/d"}));
        assertThrows(IllegalArgumentException.class, () -> new Configuration(new String[] {"--installDir", "/opt/x", "--dataDir", "d"}));
    }

    /** A port option left out stays absent (no "0"); folders are normalized; the password file is read once and deleted. */
    @Test
    void portsFoldersAndThePasswordFile(@TempDir Path dir) throws Exception {
        Path passwordFile = dir.resolve("password");
        Files.write(passwordFile, "secret\n".getBytes(StandardCharsets.UTF_8));

        Configuration configuration = new Configuration(new String[] {"--installDir", "/opt/a/../pkg", "--dataDir", dir.toString(),
            "--controllerPort", "19410", "--bootstrapUsername", "admin", "--bootstrapPasswordFile", passwordFile.toString()});

        assertEquals("/opt/pkg", configuration.getProperty("install.dir"));
        assertEquals("19410", configuration.getProperty("tabadmincontroller.port"));
        assertNull(configuration.getProperty("appzookeeper_0.client.port"));
        assertEquals("admin", configuration.getProperty("bootstrap.user.name"));
        assertEquals("secret", configuration.getProperty("bootstrap.user.password"));
        assertFalse(Files.exists(passwordFile));
    }
}
