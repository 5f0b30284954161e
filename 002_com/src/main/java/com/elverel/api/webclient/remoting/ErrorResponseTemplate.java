package com.elverel.api.webclient.remoting;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

/**
 * Class used to provide a JSON view for a error data send to webclient
 *
 * The class name and content are "magic". It must contain a value field called "result" that contains a value field called "errors" that contains a collection of error data
 *
 */
public class ErrorResponseTemplate implements IRemoteCallResponse
{
    Result m_result;
    Error m_error;

    public ErrorResponseTemplate(int code, String message)
    {
        this(new Error(code, message));
    }

    public ErrorResponseTemplate(Error error)
    {
        m_error = error;
        // The result always wraps exactly this one error, in a mutable list.
        m_result = new Result(Lists.newArrayList(m_error));
    }

    public ErrorResponseTemplate(int code, String message, Map<String, String> errorMetadata)
    {
        this(new Error(code, message, errorMetadata));
    }

    public Result getResult()
    {
        return m_result;
    }

    /**
     * Always true, since this type only ever carries errors.
     */
    @Override
    public boolean hasError()
    {
        return true;
    }

    /**
     * The getters give the JSON shape result.errors that the web client expects. As an inner
     * class, each Result holds a reference to its template.
     */
    class Result
    {
        List<Error> m_errors;

        public Result(List<Error> errors)
        {
            m_errors = errors;
        }

        public List<Error> getErrors()
        {
            return m_errors;
        }
    }
}
