/*
 * Holds a table and column pair written as [TABLE].[COLUMN], either parsed from text or built
 * directly, and compares instances by that rendered text. parse returns null for any string that
 * is not exactly one bracketed table name, a dot and one bracketed column name.
 */
package com.elverel.domain.content.recommendations.datasources;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a reference to a join column, in the format [TABLE].[COLUMN]
 */
public class JoinColumnReference
{
    private final String m_formattedTableName;
    private final String m_columnName;
    /**
     * Each part is any run of characters without a closing bracket, and may be empty. For example,
     * [Orders].[Order ID] gives Orders and Order ID, and [].[] gives two empty strings.
     */
    private static final Pattern JOIN_FIELD_PATTERN = Pattern.compile("\\[([^\\]]*)\\]\\.\\[([^\\]]*)\\]");

    /**
     * A null argument makes Pattern.matcher throw NullPointerException, so callers must pass a
     * string.
     */
    public static JoinColumnReference parse(final String joinReferenceString)
    {
        final Matcher match = JOIN_FIELD_PATTERN.matcher(joinReferenceString);
        if (!match.matches())
        {
            return null;
        } else
        {
            return new JoinColumnReference(match.group(1), match.group(2));
        }

    }

    public JoinColumnReference(final String formattedTableName, final String columnName)
    {
        if (formattedTableName == null || columnName == null) {
            throw new IllegalArgumentException("formattedTableName and columnName must not be null");
        }
        m_formattedTableName = formattedTableName;
        m_columnName = columnName;
    }

    public String getFormattedTableName()
    {
        return m_formattedTableName;
    }

    public String getColumnName()
    {
        return m_columnName;
    }

    @Override
    public String toString()
    {
        // MessageFormat inserts string arguments as they are, so for any string s that parse
        // accepts, parse(s).toString() equals s.
        return MessageFormat.format("[{0}].[{1}]", getFormattedTableName(), getColumnName());
    }

    @Override
    public int hashCode()
    {
        // Hash code and equality both derive from toString, so equal references always share a
        // hash code.
        return toString().hashCode();
    }

    @Override
    public boolean equals(final Object other)
    {
        if (!(other instanceof JoinColumnReference))
        {
            return false;
        } else
        {
            final JoinColumnReference otherJoinReference = (JoinColumnReference) other;
            return toString().equals(otherJoinReference.toString());
        }
    }
}
