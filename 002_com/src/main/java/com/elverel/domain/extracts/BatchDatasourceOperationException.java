package com.elverel.domain.extracts;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

import java.util.Collections;
import java.util.Map;

/**
 * An operation on several data sources that failed for some of them; each failure is kept under
 * the id of its data source.
 */
public class BatchDatasourceOperationException extends DomainException {
    private final Map<Integer, Throwable> m_failures;

    public BatchDatasourceOperationException(IErrorCode errorCode, String message, Map<Integer, Throwable> failures) {
        super(errorCode, message + " Failed data sources: " + failures.keySet(),
                failures.isEmpty() ? null : failures.values().iterator().next());
        m_failures = Collections.unmodifiableMap(failures);
    }

    /**
     * The failure of each data source, by data source id.
     */
    public Map<Integer, Throwable> getFailures() {
        return m_failures;
    }
}
