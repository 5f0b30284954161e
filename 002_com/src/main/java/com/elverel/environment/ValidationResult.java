package com.elverel.environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of the checks of {@link Validate#run(Boolean)}: one line per check, in the order
 * they ran. It succeeds when no check failed, and has warnings when a check warned.
 */
public final class ValidationResult {

    enum Status {
        PASSED, WARNING, FAILED, SKIPPED
    }

    private final List<String> m_lines = new ArrayList<>();
    private boolean m_failed;
    private boolean m_warned;

    void add(Status status, String check, String message) {
        m_failed |= status == Status.FAILED;
        m_warned |= status == Status.WARNING;
        m_lines.add("[" + status + "] " + check + ": " + message);
    }

    public boolean isSuccessful() {
        return !m_failed;
    }

    public boolean hasWarnings() {
        return m_warned;
    }

    /** The report: a summary line, then the line of each check. */
    @Override
    public String toString() {
        StringBuilder report = new StringBuilder("Validation ")
            .append(m_failed ? "FAILED" : m_warned ? "PASSED WITH WARNINGS" : "PASSED");
        for (String line : m_lines) {
            report.append(System.lineSeparator()).append(line);
        }
        return report.toString();
    }
}
