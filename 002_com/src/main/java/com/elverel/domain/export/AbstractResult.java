package com.elverel.domain.export;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects error messages; a result counts as successful exactly while no error has been added.
 */
public class AbstractResult {

    private final List<String> m_errors = new ArrayList<String>();

    /**
     * Adds an error message.
     * 
     * @param errorMessage
     *            the message to record
     */
    public void addError(final String errorMessage) {
        m_errors.add(errorMessage);
    }

    /**
     * @return true if there were no errors added, false otherwise
     */
    public boolean isSuccess() {
        return m_errors.isEmpty();
    }

    /**
     * Returns the live internal list, so anything added through it also makes isSuccess false.
     */
    public List<String> getErrorMessages() {
        return m_errors;
    }

    @Override
    public String toString() {
        String resultMessage = "";
        if (m_errors.isEmpty()) {
            resultMessage = "Success. No errors found.";
        } else {
            resultMessage = "Failed with errors : " + m_errors.toString();
        }

        return resultMessage;
    }

}
