package com.vallalor.loom.doc.fileformat.parameters;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

/**
 * Reads parameter values by type: {@code string}, {@code integer}, {@code real}, {@code boolean},
 * {@code date} ({@code yyyy-MM-dd}) and {@code datetime} ({@code yyyy-MM-ddTHH:mm:ss}); dates may
 * also be given as milliseconds since 1970-01-01 UTC.
 */
final class ParameterValues {

    private ParameterValues() {
    }

    /** Whether the value is one of the type. */
    static boolean isValid(String type, String value) {
        if (value == null) {
            return false;
        }
        switch (type == null ? "string" : type) {
            case "string":
                return true;
            case "boolean":
                return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
            default:
                return toNumber(type, value) != null;
        }
    }

    /** The value as a number (dates as milliseconds); null if it is not one of the type. */
    static Double toNumber(String type, String value) {
        if (value == null) {
            return null;
        }
        final String text = value.trim();
        try {
            switch (type == null ? "" : type) {
                case "integer":
                    return (double) Long.parseLong(text);
                case "real":
                    return Double.parseDouble(text);
                case "date":
                    return isMillis(text) ? Double.parseDouble(text)
                            : (double) LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
                case "datetime":
                    return isMillis(text) ? Double.parseDouble(text)
                            : (double) LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
                default:
                    return Double.parseDouble(text);
            }
        } catch (NumberFormatException | DateTimeParseException e) {
            return null;
        }
    }

    static boolean sameValue(String type, String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        if ("string".equals(type) || type == null) {
            return a.equals(b);
        }
        if ("boolean".equals(type)) {
            return a.equalsIgnoreCase(b);
        }
        final Double x = toNumber(type, a);
        return x != null ? x.equals(toNumber(type, b)) : a.equals(b);
    }

    private static boolean isMillis(String text) {
        return text.matches("-?\\d+");
    }
}
