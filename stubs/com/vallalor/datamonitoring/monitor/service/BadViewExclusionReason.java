// Replacement for com.vallalor.datamonitoring.monitor.service.BadViewExclusionReason of the data
// monitoring library, which no served package provides.
package com.vallalor.datamonitoring.monitor.service;

/**
 * Why a view is excluded from monitoring: the key of the map that
 * {@link BadViewExclusionService#fetchExcludedWorkbooks(int)} returns. Its callers only key and
 * name ({@code toString()}) the reasons that the exclusion store holds; the program records none,
 * so no reason is named here.
 */
public enum BadViewExclusionReason {
}
