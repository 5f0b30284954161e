package com.elverel.environment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks that this machine suits the server before the installer goes on. The caller (the
 * installer's Validate main) only names a flag to skip "temp IPv6"; the checks are this project's
 * choice:
 * <ul>
 * <li>Temporary directory: the folder of {@code java.io.tmpdir} must exist and take a file that
 * is written, read back and deleted; fails otherwise, since installing unpacks and stages files
 * there. Always runs.</li>
 * <li>Temporary IPv6 addresses: the flag is read as naming the IPv6 privacy addresses
 * (RFC 4941), which the system replaces over time, so a node reached by such an address drops out
 * of its cluster. They are read from {@code /proc/net/if_inet6} (flag 0x01, temporary); each one
 * found gives a warning, not a failure, as the node can still be reached by its other addresses.
 * Where that file is missing (IPv6 off, or no Linux) the check is skipped and says so.</li>
 * </ul>
 */
public final class Validate {

    static final String TEMP_DIRECTORY = "Temporary directory";
    static final String TEMP_IPV6 = "Temporary IPv6 addresses";

    private static final Path IF_INET6 = Paths.get("/proc/net/if_inet6");
    private static final int IFA_F_TEMPORARY = 0x01;

    private Validate() {
    }

    /** Runs the checks; the temporary IPv6 address check is left out when the flag is true. */
    public static ValidationResult run(Boolean skipTempIPv6) {
        ValidationResult result = new ValidationResult();
        checkTempDirectory(result);
        if (Boolean.TRUE.equals(skipTempIPv6)) {
            result.add(ValidationResult.Status.SKIPPED, TEMP_IPV6, "skipped on request.");
        } else {
            checkTempIPv6(result);
        }
        return result;
    }

    static void checkTempDirectory(ValidationResult result) {
        Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"));
        if (!Files.isDirectory(tempDir)) {
            result.add(ValidationResult.Status.FAILED, TEMP_DIRECTORY, tempDir + " is no folder.");
            return;
        }
        Path probe = null;
        try {
            probe = Files.createTempFile(tempDir, "validate", ".tmp");
            byte[] written = probe.toString().getBytes(StandardCharsets.UTF_8);
            Files.write(probe, written);
            if (!Arrays.equals(written, Files.readAllBytes(probe))) {
                result.add(ValidationResult.Status.FAILED, TEMP_DIRECTORY,
                    "a file written in " + tempDir + " did not read back the same.");
                return;
            }
            result.add(ValidationResult.Status.PASSED, TEMP_DIRECTORY, tempDir + " can be written and read.");
        } catch (IOException | SecurityException e) {
            result.add(ValidationResult.Status.FAILED, TEMP_DIRECTORY, tempDir + " cannot be used: " + e);
        } finally {
            if (probe != null) {
                try {
                    Files.deleteIfExists(probe);
                } catch (IOException e) {
                    result.add(ValidationResult.Status.FAILED, TEMP_DIRECTORY,
                        "a file in " + tempDir + " cannot be deleted: " + e);
                }
            }
        }
    }

    static void checkTempIPv6(ValidationResult result) {
        if (!Files.isReadable(IF_INET6)) {
            result.add(ValidationResult.Status.SKIPPED, TEMP_IPV6,
                "this system does not list its IPv6 addresses in " + IF_INET6 + ".");
            return;
        }
        List<String> temporary = new ArrayList<>();
        try {
            // Each line: address (32 hex digits), interface index, prefix length, scope, flags, name.
            for (String line : Files.readAllLines(IF_INET6, StandardCharsets.US_ASCII)) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 6 && fields[0].length() == 32
                    && (Integer.parseInt(fields[4], 16) & IFA_F_TEMPORARY) != 0) {
                    temporary.add(format(fields[0]) + " on " + fields[5]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            result.add(ValidationResult.Status.WARNING, TEMP_IPV6, IF_INET6 + " cannot be read: " + e);
            return;
        }
        if (temporary.isEmpty()) {
            result.add(ValidationResult.Status.PASSED, TEMP_IPV6, "none found.");
        }
        for (String address : temporary) {
            result.add(ValidationResult.Status.WARNING, TEMP_IPV6,
                address + " is a temporary address; turn off IPv6 privacy extensions on the server.");
        }
    }

    private static String format(String hex) {
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 4) {
            address.append(i == 0 ? "" : ":").append(hex, i, i + 4);
        }
        return address.toString();
    }
}
