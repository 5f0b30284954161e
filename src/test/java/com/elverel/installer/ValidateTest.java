package com.elverel.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidateTest {

    /**
     * The installer's Validate main, in a child JVM (it may end with System.exit): with the IPv6
     * check skipped (flag in another case) and a usable temporary folder it passes, exits normally
     * and replaces a longer old result file completely.
     */
    @Test
    void writesAPassingReportOverALongerOldResultFile(@TempDir Path dir) throws Exception {
        Path resultFile = dir.resolve("result.txt");
        StringBuilder old = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            old.append("STALE LINE ").append(i).append(System.lineSeparator());
        }
        Files.write(resultFile, old.toString().getBytes(StandardCharsets.UTF_8));
        Path tmp = Files.createDirectories(dir.resolve("tmp"));

        List<String> command = Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.io.tmpdir=" + tmp,
                "-cp", System.getProperty("java.class.path"),
                Validate.class.getName(), resultFile.toString(), "--SKIPTEMPipv6");
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(dir.resolve("stdout.txt").toFile()).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "Validate did not end");

        assertEquals(0, process.exitValue(),
                new String(Files.readAllBytes(dir.resolve("stdout.txt")), StandardCharsets.UTF_8));
        String report = new String(Files.readAllBytes(resultFile), StandardCharsets.UTF_8);
        assertTrue(report.startsWith("Validation PASSED" + System.lineSeparator()), report);
        assertTrue(report.contains("Temporary IPv6 addresses: skipped on request."), report);
        assertFalse(report.contains("STALE"), report);
        assertTrue(report.length() < 1000, report);
    }
}
