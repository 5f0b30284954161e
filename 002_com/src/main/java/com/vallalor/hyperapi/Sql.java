package com.vallalor.hyperapi;

/**
 * Escaping of identifiers and string literals for SQL text sent to the engine.
 */
public final class Sql {
    private Sql() {
    }

    /** Double-quoted identifier; embedded double quotes are doubled. */
    public static String escapeName(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /** Single-quoted string literal; embedded single quotes are doubled. */
    public static String escapeStringLiteral(String value) {
        return '\'' + value.replace("'", "''") + '\'';
    }
}
