package com.elverel.domain.site;

import java.util.ArrayList;
import java.util.List;

/**
 *  Contains results from a site workbook/datasource validation.
 */
public class ResourceValidationResult implements IResourceValidationResult {

    /**
     * Success is derived only from this list being empty. Any added error, even an empty string,
     * makes the result fail.
     */
    private final List<String> m_errors = new ArrayList<>();

    @Override
    public void addError(final String error) {
        m_errors.add(error);
    }

    @Override
    public boolean isSuccess() {
        //There's no explicit property for Success, rather it is derived from
        //whether it contains any errors.
        return m_errors.isEmpty();
    }

    /**
     * Returns the live list, so changes made by a caller also change isSuccess.
     */
    @Override
    public List<String> getErrorMessages() {
        return m_errors;
    }

    @Override
    public String toString() {
        final String resultMessage = m_errors.isEmpty() ? "Success. No errors found." : "Failed with errors : " + m_errors.toString();
        return resultMessage;
    }
}
