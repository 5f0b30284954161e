// Stands in for com.elverel.pfc.interfaces.PreflightCheckBase of the preflight-check library
// (preflight-check-interfaces-*.jar), which no served package provides: the base of a check and the
// callback through which a check reports its messages.
package com.elverel.pfc.interfaces;

import com.elverel.pfc.shared.PreflightCheckParameters;

public abstract class PreflightCheckBase {

    /** Receives the messages of a check as it runs, with the check's name. */
    public interface ICallback {
        /** One problem that the check found. */
        void error(String checkName, String message);

        void success(String checkName, String message);

        /** Detail, reported when the parameters ask for "verbose". */
        void verbose(String checkName, String message);

        /** A summary of the problems of the check, after they were reported one by one. */
        void errorRollup(String checkName, String message);
    }

    /** The outcome of one check. */
    public enum Result {
        PASSED, WARNED, FAILED
    }

    private final String m_name;

    protected PreflightCheckBase(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    /** Runs the check with its parameters, reporting what it finds through the callback. */
    public abstract Result run(PreflightCheckParameters parameters, ICallback callback) throws Exception;

    protected static boolean isVerbose(PreflightCheckParameters parameters) {
        return Boolean.parseBoolean(parameters.get("verbose"));
    }
}
