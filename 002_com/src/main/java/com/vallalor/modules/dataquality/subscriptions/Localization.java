package com.vallalor.modules.dataquality.subscriptions;

/** The localized texts of the data quality warnings section of subscription emails. */
public interface Localization {

    String introductionText();

    String introductionHtml();

    String severeWarning();

    String standardWarning();

    /** Shown instead of an asset the recipient may not see. */
    String permissionRequired();

    /** Shown instead of a warning message the recipient may not see. */
    String redacted();

    /** The label of a warning type as the catalog names it ("stale", "deprecated"...). */
    String warningType(String graphWarningType);
}
