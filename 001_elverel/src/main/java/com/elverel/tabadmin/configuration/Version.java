/*
 * Represents a dotted version number as a list of non-negative integers kept in one normal form:
 * at least a major and a minor number, with zeros after the second position trimmed. Because 1.2
 * and 1.2.0 both become [1, 2], equals, hashCode, compareTo and toString all treat them alike.
 * Instances come only from the newVersion factories, and the list is never changed after
 * construction.
 */
package com.elverel.tabadmin.configuration;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;

public final class Version implements Comparable<Version>
{
    // At least a major and a minor version number are always kept.
	private final List<Integer> m_versionNumbers = Lists.newArrayList();

    private Version(List<Integer> versionNumbers)
    {
        if (versionNumbers == null)
        {
            throw new IllegalArgumentException("versionNumbers");
        }

        // Ensure we have at least major.minor
        while (versionNumbers.size() < 2)
        {
            versionNumbers.add(new Integer(0));
        }
        m_versionNumbers.addAll(versionNumbers);
        // Example: [1, 2, 0, 0] becomes [1, 2], while [1, 0, 0] keeps [1, 0] because the first two
        // positions are never trimmed.
        trimTrailingZeros();
        // Runs after padding and trimming, so a negative number anywhere throws
        // NumberFormatException and no instance is returned.
        validate();
    }

    public static Version newVersion(List<Integer> versionNumbers)
    {
        return new Version(versionNumbers);
    }

    public static Version newVersion(int major, int minor, int micro)
    {
        return new Version(
            Lists.<Integer>newArrayList(
                Integer.valueOf(major), 
                Integer.valueOf(minor), 
                Integer.valueOf(micro)
            )
        );
    }

    public int getMajor()
    {
        return m_versionNumbers.get(0);
    }

    public int getMinor()
    {
        return m_versionNumbers.get(1);
    }

	@Override
	public int compareTo(Version v)
	{
        // A null argument sorts after every version, since this returns a negative value.
        if (v == null) return -1;

  		int result = 0;

		// Shared positions are compared first; trailing zeros are trimmed, so when those match
		// the longer version is the newer one.
		int count = Math.min(m_versionNumbers.size(), v.m_versionNumbers.size());
		for (int i = 0; i < count; i++)
		{
			result = m_versionNumbers.get(i).compareTo(v.m_versionNumbers.get(i));
			if (result != 0) return result;
		}

		// Example: 1.2.1 against 1.2 gives 3 - 2 = 1, so 1.2.1 is newer; because trimming turned
		// 1.2.0 into 1.2, equal versions give 0.
		return m_versionNumbers.size() - v.m_versionNumbers.size();
	}

	@Override
    public String toString()
	{
        final StringBuilder bld = new StringBuilder();

        if (m_versionNumbers.size() > 0)
        {
            bld.append(m_versionNumbers.get(0));
        }
        for (int i = 1; i < m_versionNumbers.size(); i++)
        {
            bld.append('.');
            bld.append(m_versionNumbers.get(i));
        }
        return bld.toString();
    }

    @Override
    public boolean equals(final Object o)
    {
        if ((o == null) || !(o instanceof Version)) return false;

        final Version other = (Version)o;
        // With trailing zeros trimmed on both sides, a difference in length means the versions
        // differ.
        if (m_versionNumbers.size() != other.m_versionNumbers.size()) return false;
        for (int i = 0; i < m_versionNumbers.size(); i++)
        {
            if (!m_versionNumbers.get(i).equals(other.m_versionNumbers.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Built from the same normalized list that equals compares, so equal versions get equal
        // hash codes.
        final HashCodeBuilder bld = new HashCodeBuilder(79, 97);

        for (Integer value : m_versionNumbers)
        {
            bld.append(value);
        }
        return bld.toHashCode();
    }

    /**
     * Removes entries from the end while the last one is zero and beyond index 1; e.g. [1, 0, 3,
     * 0] becomes [1, 0, 3] and [2, 0, 0] becomes [2, 0].
     */
    private void trimTrailingZeros()
    {
        // Remove trailing zeros to a minimum of two
        for (int i = m_versionNumbers.size() - 1;
             i >= 2 && m_versionNumbers.get(i).intValue() == 0; i--)
        {
            m_versionNumbers.remove(i);
        }
    }

    private void validate()
    {
        for (Integer i : m_versionNumbers)
        {
            if (i.intValue() < 0)
            {
                throw new NumberFormatException("Illegal negative number.");
            }
        }
    }
}
