// Stands in for com.elverel.pfc.shared.PreflightCheckParameters of the preflight-check library
// (preflight-check-*.jar), which no served package provides: the named arguments of one check.
package com.elverel.pfc.shared;

import java.util.HashMap;

public class PreflightCheckParameters extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;
}
