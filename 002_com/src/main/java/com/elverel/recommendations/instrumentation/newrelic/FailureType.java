package com.elverel.recommendations.instrumentation.newrelic;

/**
 * Used to identify the Failure that we are sending to newRelic.
 */
public enum FailureType {
    // Getting the changes/diffs for a particular view has failed
    GET_CHANGES("getViewChanges"),

    // Getting the layout for a particular view has failed
    GET_LAYOUT("getViewLayout"),

    // Fetching view level data
    FETCHING("fetching"),

    // Processing failure has occurred in the sheet level scope, which means that even the view level wasn't reached
    SHEET_LEVEL("sheetLevel"),

    // Those are the failure that weren't passed to the recordFailure in the EventRecorder (Please use the recordFailure!)
    UNDEFINED("undefinedFailure");

    /**
     * toString returns this short label, not the constant name; it is what the failureType
     * attribute holds.
     */
    private final String m_failureType;

    FailureType(String eventProperty) {
        m_failureType = eventProperty;
    }

    /**
     * UNDEFINED's label is what appears when an EventRecorder closes without recordSuccess or
     * recordFailure.
     */
    @Override
    public String toString() {
        return m_failureType;
    }
}
