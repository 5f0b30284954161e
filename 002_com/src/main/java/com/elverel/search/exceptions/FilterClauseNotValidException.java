package com.elverel.search.exceptions;

/**
 * Thrown when a filter clause is invalid.
 */
public class FilterClauseNotValidException extends Exception
{
    /**
     * Checked exception, so callers must catch or declare it.
     */
    public FilterClauseNotValidException(String msg)
    {
        super(msg);
    }

    public FilterClauseNotValidException(String msg, Exception e)
    {
        super(msg, e);
    }
}
