/*
 * Parses the version once, in the constructor; later calls only return or compare the major text
 * and minor number, and toString gives the trimmed input.
 */
package com.elverel.utils;

/**
 * A PostgreSQL server version. From 10 on the major version is the first number ("12.4": major 12,
 * minor 4); before 10 it is the first two ("9.6.3": major 9.6, minor 3). Text after the numbers
 * ("12.4 (Debian 12.4-1)") is ignored.
 */
public final class PostgresVersion
{
    private final String m_version;
    private final String m_majorVersion;
    private final int m_minorVersion;

    public PostgresVersion(String version)
    {
        if (version == null || !version.trim().matches("\\d+(\\.\\d+)*.*"))
        {
            throw new IllegalArgumentException("Not a PostgreSQL version: " + version);
        }
        m_version = version.trim();
        // Keeps the text before the first character that is neither a digit nor a dot: "12.4
        // (Debian 12.4-1)" gives "12.4", then parts ["12", "4"].
        String numbers = m_version.split("[^0-9.]", 2)[0];
        String[] parts = numbers.split("\\.");
        int first = Integer.parseInt(parts[0]);
        if (first >= 10)
        {
            m_majorVersion = parts[0];
            m_minorVersion = parts.length > 1 && !parts[1].isEmpty() ? Integer.parseInt(parts[1]) : 0;
        }
        else
        {
            // A pre-10 version without a second number gets ".0": "9" gives major "9.0" and minor
            // 0, so it matches "9.0.5".
            m_majorVersion = parts[0] + "." + (parts.length > 1 && !parts[1].isEmpty() ? parts[1] : "0");
            m_minorVersion = parts.length > 2 && !parts[2].isEmpty() ? Integer.parseInt(parts[2]) : 0;
        }
    }

    public String getMajorVersion()
    {
        return m_majorVersion;
    }

    public int getMinorVersion()
    {
        return m_minorVersion;
    }

    public boolean areMajorVersionEqual(PostgresVersion other)
    {
        // Compares only the major texts, so "12.4" and "12.1" match, but "9.6" and "9.5" do not.
        return other != null && m_majorVersion.equals(other.m_majorVersion);
    }

    @Override
    public String toString()
    {
        return m_version;
    }
}
