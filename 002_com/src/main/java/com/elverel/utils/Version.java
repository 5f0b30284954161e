/*
 * Holds a three-part version as ints and orders versions part by part, major first. Strings become
 * versions through the lenient newVersion, or through newStrictVersion, which checks the form with
 * a regular expression and then hands the string to the same lenient reader. compareTo drives
 * isNewerThan, isOlderThan and equals.
 */
package com.elverel.utils;

import java.util.Objects;

/**
 * A version "major.minor.patch". Missing parts count as 0.
 */
public final class Version implements Comparable<Version>
{
    private final int m_major;
    private final int m_minor;
    private final int m_patch;

    private Version(int major, int minor, int patch)
    {
        m_major = major;
        m_minor = minor;
        m_patch = patch;
    }

    public static Version newVersion(int major, int minor, int patch)
    {
        return new Version(major, minor, patch);
    }

    /**
     * Reads the leading numbers of up to three dot-separated parts; a part that does not start with
     * a digit, and all after it, count as 0 ("10.5" is 10.5.0, "near" is 0.0.0).
     */
    public static Version newVersion(String version)
    {
        // Parts that are not reached keep Java's default of 0, so "7" gives 7.0.0 and a null
        // string gives 0.0.0.
        int[] parts = new int[3];
        if (version != null)
        {
            String[] pieces = version.trim().split("\\.");
            for (int i = 0; i < parts.length && i < pieces.length; i++)
            {
                // Only the leading digits count, so "1.2.3-beta" reads as 1.2.3. A piece with no
                // leading digit ends the loop, so "1.x.5" is 1.0.0, not 1.0.5.
                String digits = leadingDigits(pieces[i]);
                if (digits.isEmpty())
                {
                    break;
                }
                parts[i] = Integer.parseInt(digits);
            }
        }
        return new Version(parts[0], parts[1], parts[2]);
    }

    /**
     * Reads one to three dot-separated numbers.
     *
     * @throws IllegalArgumentException when the string is not of that form
     */
    public static Version newStrictVersion(String version)
    {
        if (version == null || !version.trim().matches("\\d{1,9}(\\.\\d{1,9}){0,2}"))
        {
            throw new IllegalArgumentException("Not a version: " + version);
        }
        return newVersion(version);
    }

    private static String leadingDigits(String piece)
    {
        int end = 0;
        // Stopping at nine digits keeps parseInt in newVersion from overflowing, since 999999999
        // fits in an int. Any tenth digit onward is dropped.
        while (end < piece.length() && end < 9 && Character.isDigit(piece.charAt(end)))
        {
            end++;
        }
        return piece.substring(0, end);
    }

    public int getMajor()
    {
        return m_major;
    }

    public int getMinor()
    {
        return m_minor;
    }

    public int getPatch()
    {
        return m_patch;
    }

    public boolean isNewerThan(Version other)
    {
        return compareTo(other) > 0;
    }

    public boolean isOlderThan(Version other)
    {
        return compareTo(other) < 0;
    }

    /** -1, 0 or 1. */
    @Override
    public int compareTo(Version other)
    {
        // A later part decides only on a tie, so 2.0.0 is newer than 1.9.9.
        int result = Integer.compare(m_major, other.m_major);
        if (result == 0)
        {
            result = Integer.compare(m_minor, other.m_minor);
        }
        if (result == 0)
        {
            result = Integer.compare(m_patch, other.m_patch);
        }
        return Integer.signum(result);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Version))
        {
            return false;
        }
        return compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_major, m_minor, m_patch);
    }

    @Override
    public String toString()
    {
        return m_major + "." + m_minor + "." + m_patch;
    }
}
