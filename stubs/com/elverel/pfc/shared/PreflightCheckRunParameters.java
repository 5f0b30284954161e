// Stands in for com.elverel.pfc.shared.PreflightCheckRunParameters of the preflight-check library
// (preflight-check-*.jar), which no served package provides: the arguments of each check of a run.
package com.elverel.pfc.shared;

import java.util.HashMap;

public class PreflightCheckRunParameters extends HashMap<Check, PreflightCheckParameters> {
    private static final long serialVersionUID = 1L;
}
