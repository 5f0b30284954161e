/*
 * Holds the record for the RecordException operation. The throwable is turned into its chain of
 * error signatures when the record is built, and the caller's attributes are serialized as
 * "exAttributes".
 */
package com.elverel.frameworks.monitoringshim.logv1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RecordExceptionLog implements ILogFormat
{
    public static final String OPERATION = "RecordException";

    private List<ErrorSignature> errorSignatures;

    @JsonProperty("exAttributes")
    private Map<String, Object> exceptionAttributes;

    /**
     * A null throwable gives an empty list here, which avoids the exception that toErrorSignatures
     * throws on null.
     */
    private static List<ErrorSignature> extractErrorSignatures(Throwable throwable)
    {
        return  throwable == null ? Collections.emptyList() : ErrorSignature.toErrorSignatures(throwable);
    }

    /**
     * With no arguments the record gets an empty signature list and an empty attribute map, so
     * both serialize as [] and {}.
     */
    public RecordExceptionLog()
    {
        this(Collections.emptyList(), Collections.emptyMap());
    }

    public RecordExceptionLog(Throwable throwable)
    {
        // When the caller gives no attributes, an empty map is used.
        this(throwable, Collections.emptyMap());
    }

    public RecordExceptionLog(Throwable throwable, Map<String, Object> exceptionAttributes)
    {
        this(extractErrorSignatures(throwable), exceptionAttributes);
    }

    /**
     * Every public constructor ends here, which stores both values directly.
     */
    private RecordExceptionLog(List<ErrorSignature> errorSignatures, Map<String, Object> exceptionAttributes)
    {
        this.errorSignatures = errorSignatures;
        this.exceptionAttributes = exceptionAttributes;
    }

    public List<ErrorSignature> getErrorSignatures()
    {
        return errorSignatures;
    }

    public Map<String, Object> getExceptionAttributes()
    {
        return exceptionAttributes;
    }

    @Override
    public String getOperationName()
    {
        return OPERATION;
    }
}
