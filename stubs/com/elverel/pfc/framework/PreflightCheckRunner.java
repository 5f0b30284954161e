// Stands in for com.elverel.pfc.framework.PreflightCheckRunner of the preflight-check library
// (preflight-check-*.jar), which no served package provides: runs the named checks with their
// parameters and collects which ran, failed and warned.
package com.elverel.pfc.framework;

import com.elverel.pfc.interfaces.PreflightCheckBase;
import com.elverel.pfc.shared.Check;
import com.elverel.pfc.shared.PreflightCheckParameters;
import com.elverel.pfc.shared.PreflightCheckRunParameters;
import com.elverel.pfc.shared.PreflightCheckRunnerResults;

import java.util.Set;
import java.util.TreeSet;

public class PreflightCheckRunner {

    /**
     * Runs each named check (in name order) with its parameters; a check without parameters gets
     * none. A check that throws counts as failed, with its exception reported as an error.
     *
     * @throws IllegalArgumentException when a name is no known check
     */
    public PreflightCheckRunnerResults performPreflightChecks(Set<String> checksToRun,
                                                              PreflightCheckRunParameters parameters,
                                                              PreflightCheckBase.ICallback callback) {
        PreflightCheckRunnerResults results = new PreflightCheckRunnerResults();
        for (String checkName : new TreeSet<>(checksToRun)) {
            Check check = Check.getCheck(checkName);
            PreflightCheckBase implementation = newCheck(check);
            PreflightCheckParameters checkParameters = parameters.get(check);
            results.addCheckRun(check.name());
            PreflightCheckBase.Result result;
            try {
                result = implementation.run(checkParameters != null ? checkParameters : new PreflightCheckParameters(),
                    callback);
            } catch (Exception e) {
                callback.error(check.name(), "The " + check.name() + " check could not run: " + e);
                result = PreflightCheckBase.Result.FAILED;
            }
            if (result == PreflightCheckBase.Result.FAILED) {
                results.addCheckFailed(check.name());
            } else if (result == PreflightCheckBase.Result.WARNED) {
                results.addCheckWarned(check.name());
            }
        }
        return results;
    }

    private static PreflightCheckBase newCheck(Check check) {
        switch (check) {
            case ports:
                return new PortsCheck();
            case permissions:
                return new PermissionsCheck();
            default:
                throw new IllegalArgumentException("No implementation of the preflight check " + check);
        }
    }
}
