/*
 * Works out the host's cloud provider offline by reading five Linux DMI files, joining them into
 * one lowercased string and testing substrings in a fixed order. The first match decides the
 * answer. A file that is missing or unreadable adds an empty part, so a host without these files
 * yields "none".
 */
package com.elverel.tabadmin.telemetry.cloudplatform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Tells which cloud the host runs in, from the machine's firmware (DMI) data; no network is asked.
 */
public final class CloudPlatformDiscovery {
    /**
     * This is the sysfs directory in which Linux exposes firmware identity fields.
     */
    private static final Path DMI_DIR = Paths.get("/sys/class/dmi/id");

    private CloudPlatformDiscovery() {
    }

    /** "aws", "azure", "gcp", "alibaba", "oracle", or "none" when no cloud is recognized. */
    public static String reportPlatformForTelemetry() {
        // The parts are joined with spaces and lowercased with the ROOT locale so that matching
        // does not depend on the system language; for example, a sys_vendor of "Amazon EC2" makes
        // the string begin "amazon ec2" and the result is "aws".
        String dmi = (read("sys_vendor") + " " + read("product_name") + " " + read("bios_vendor") + " "
            + read("bios_version") + " " + read("chassis_asset_tag")).toLowerCase(Locale.ROOT);
        // The order matters: the first test that matches returns, so text containing both "amazon"
        // and "google" gives "aws".
        if (dmi.contains("amazon") || dmi.contains("ec2")) {
            return "aws";
        }
        // The second marker is matched literally as a substring of the combined text.
        if (dmi.contains("microsoft corporation") || dmi.contains("7783-7084-3265-9085-8269-3286-77")) {
            return "azure";
        }
        if (dmi.contains("google")) {
            return "gcp";
        }
        if (dmi.contains("alibaba")) {
            return "alibaba";
        }
        if (dmi.contains("oraclecloud")) {
            return "oracle";
        }
        return "none";
    }

    private static String read(String name) {
        try {
            Path file = DMI_DIR.resolve(name);
            // trim removes the trailing newline that sysfs values end with, and a file that cannot
            // be read counts as empty instead of failing.
            return Files.isReadable(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim() : "";
        } catch (IOException | SecurityException e) {
            return "";
        }
    }
}
