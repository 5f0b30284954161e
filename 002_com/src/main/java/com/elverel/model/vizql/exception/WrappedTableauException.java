/*
 * Adapts a TableauException into a VizqlException and an IErrorInfoSource, keeping the original
 * both as a field and as the cause. The message, the message list and the error info all come from
 * the wrapped exception.
 */
package com.elverel.model.vizql.exception;

import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.IErrorInfoSource;
import com.elverel.nativeapi.exceptions.TableauException;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a TableauException as a VizqlException.
 */
public class WrappedTableauException extends VizqlException implements IErrorInfoSource
{
    private final TableauException m_exception;

    public WrappedTableauException(TableauException e)
    {
        // A null argument still gives the base class a usable message instead of failing on
        // e.getMessage().
        super((e == null) ? "null TableauException" : e.getMessage(), e);
        m_exception = e;
    }

    public TableauException getException()
    {
        return m_exception;
    }

    public List<String> getMessages() {
        // Returns a new empty list when nothing is wrapped.
        return (m_exception == null) ? new ArrayList<String>() : m_exception.getMessagesVector();
    }

    @Override
    public String getMessage()
    {
        // With nothing wrapped this returns an empty string, not the text passed to the base
        // constructor.
        return (m_exception == null) ? "" : m_exception.getMessage();
    }

    @Override
    public IErrorInfo getErrorInfo() {
        return m_exception.getErrorInfo();
    }
}
