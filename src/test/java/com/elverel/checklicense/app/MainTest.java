/*
 * Tests the license check entry point two ways: a full run in a child JVM against a service folder
 * laid out on a temporary root, and direct calls to its argument parser. The child gets that
 * folder through -Dservice_dir and the native licensing library through java.library.path; a
 * helper writes the environment, manifest, connections and workgroup files, and another builds the
 * library when it is absent. The exit code and the log under the root's logs folder are then
 * checked.
 */
package com.elverel.checklicense.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.server.status.reporting.TableauRuntimeException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    /**
     * Gives the service identity checklicense_0.20241.0, used for both the service folder and the
     * config folder.
     */
    private static final String VERSION = "20241.0";

    /**
     * The whole job through the real Main, in a child JVM (Main ends with System.exit): with the
     * licensing stand-in, which finds no license, it answers "not licensed" after its retries.
     */
    @Test
    void checkLicenseWithoutLicenseExitsNotLicensed(@TempDir Path root) throws Exception {
        Path serviceDir = makeServiceEnvironment(root);
        Path nativeDir = licensingStandInDir();

        // "-r 1" allows one retry, so the log below reports 2 checks: the first one plus one
        // retry.
        List<String> command = Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=" + nativeDir,
                "-Dservice_dir=" + serviceDir,
                "-cp", System.getProperty("java.class.path"),
                Main.class.getName(), "-r", "1");
        // Standard error is merged into stdout.txt, so the failure message of the exit code
        // assertion shows both streams.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(root.resolve("stdout.txt").toFile()).start();
        // waitFor returns false if the child is still running after 120 seconds, which fails the
        // test.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "check-license did not end");

        // A shell sees only the low 8 bits of 98765: 205.
        assertEquals(Main.EXIT_CODE_NOT_LICENSED & 0xFF, process.exitValue(),
                new String(Files.readAllBytes(root.resolve("stdout.txt")), StandardCharsets.UTF_8));
        // The log lands under root/logs/checklicense_0, the folder created beforehand, because
        // environment.json points the log root at root/logs.
        String log = new String(Files.readAllBytes(root.resolve("logs/checklicense_0/checklicense.log")),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("No valid license found after 2 check(s)."), log);
    }

    @Test
    void rejectsAnUnknownOption() {
        // An unknown option is refused by the parser's runtime exception, not ignored.
        assertThrows(TableauRuntimeException.class, () -> Main.parseArgs(new String[] {"-x"}));
    }

    @Test
    void rejectsANonNumericRetryCount() {
        // The retry count goes through integer parsing, and its NumberFormatException reaches the
        // caller as is.
        assertThrows(NumberFormatException.class, () -> Main.parseArgs(new String[] {"-r", "many"}));
    }

    @Test
    void acceptsItsOptionsInAnyCase() {
        // The upper-case -R is read like -r and gives 3 retries; with -V among the arguments the
        // log level comes out as INFO.
        Main.CheckLicenseRunSpec spec = Main.parseArgs(new String[] {"-V", "-c", "Name", "-R", "3", "-t", "a,b"});
        assertEquals(3, spec.m_maximumRetries.intValue());
        assertEquals(Level.INFO, spec.m_logLevel);
    }

    /**
     * services/environment.json, services/checklicense_0.VERSION/manifest.json,
     * services/connections.properties and config/checklicense_0.VERSION/workgroup.yml.
     */
    private static Path makeServiceEnvironment(Path root) throws Exception {
        String identity = "checklicense_0." + VERSION;
        Path services = Files.createDirectories(root.resolve("services"));
        Path serviceDir = Files.createDirectories(services.resolve(identity));
        Files.createDirectories(root.resolve("config").resolve(identity));
        Files.createDirectories(root.resolve("logs").resolve("checklicense_0"));
        // All roots share one argument through %1$s; separators are turned into '/' because a
        // Windows backslash would be read as an escape inside the JSON string.
        String roots = String.format(
                "{\"cache\": \"%1$s/cache\", \"configuration\": \"%1$s/config\", \"crashDump\": \"%1$s/crashdumps\","
                        + " \"data\": \"%1$s/data\", \"log\": \"%1$s/logs\", \"temp\": \"%1$s/temp\","
                        + " \"installDir\": \"%1$s\", \"enableLegacyPaths\": false}",
                root.toString().replace(File.separatorChar, '/'));
        write(services.resolve("environment.json"),
                "{\"clusterId\": \"cluster1\", \"nodeId\": \"node1\", \"configName\": \"tabsvc\", \"roots\": " + roots + "}");
        write(serviceDir.resolve("manifest.json"), "{\"baseName\": \"checklicense\", \"displayName\": \"Check License\"}");
        write(services.resolve("connections.properties"), "pgsql.host=localhost\npgsql.port=5432\n");
        write(root.resolve("config").resolve(identity).resolve("workgroup.yml"), "worker.hosts: localhost\n");
        return serviceDir;
    }

    /** The directory of libtablicjava.so, the licensing stand-in; built from stubs/ when missing. */
    private static Path licensingStandInDir() throws Exception {
        // The system property tablicjava.dir can point elsewhere; the path is made absolute so the
        // child's java.library.path does not depend on a relative path.
        Path dir = Paths.get(System.getProperty("tablicjava.dir", "target/native")).toAbsolutePath();
        // The build script runs only when the library file is missing, with the target folder as
        // its argument; inheritIO shows its output in the test log.
        if (!Files.exists(dir.resolve("libtablicjava.so"))) {
            Process build = new ProcessBuilder("bash", "stubs/native/tablicjava/build.sh", dir.toString())
                    .inheritIO().start();
            assertEquals(0, build.waitFor(), "building the licensing stand-in failed");
        }
        return dir;
    }

    private static void write(Path file, String text) throws Exception {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
