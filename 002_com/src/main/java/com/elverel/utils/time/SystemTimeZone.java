package com.elverel.utils.time;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TimeZone;

/**
 * The time zone of the machine, whatever default time zone the JVM has been given since it
 * started.
 */
public final class SystemTimeZone {

    private static final String ZONEINFO = "zoneinfo/";

    private static final TimeZone SYSTEM_TIME_ZONE = findSystemTimeZone();

    private SystemTimeZone() {
    }

    /**
     * Returns a copy, so a caller that changes it does not change what others see.
     */
    public static TimeZone getSystemTimeZone() {
        return (TimeZone) SYSTEM_TIME_ZONE.clone();
    }

    private static TimeZone findSystemTimeZone() {
        // The TZ variable names the zone when set; otherwise /etc/localtime links to the zone file.
        String id = System.getenv("TZ");
        if (id != null && id.startsWith(":")) {
            id = id.substring(1);
        }
        if (id == null || id.isEmpty()) {
            id = zoneOfLocaltimeLink(Paths.get("/etc/localtime"));
        }
        if (id != null && !id.isEmpty()) {
            TimeZone zone = TimeZone.getTimeZone(id);
            // getTimeZone answers GMT for an id it does not know.
            if (!"GMT".equals(zone.getID()) || "GMT".equals(id)) {
                return zone;
            }
        }
        return TimeZone.getDefault();
    }

    private static String zoneOfLocaltimeLink(Path localtime) {
        try {
            if (!Files.isSymbolicLink(localtime)) {
                return null;
            }
            String target = Files.readSymbolicLink(localtime).toString();
            int at = target.indexOf(ZONEINFO);
            return at < 0 ? null : target.substring(at + ZONEINFO.length());
        } catch (Exception e) {
            return null;
        }
    }
}
