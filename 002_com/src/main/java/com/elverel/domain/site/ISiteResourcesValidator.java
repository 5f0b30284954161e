package com.elverel.domain.site;

import java.io.IOException;

/**
 * Validates the workbooks and datasources of a site (e.g. after a site import), optionally
 * repairing the invalid ones.
 */
public interface ISiteResourcesValidator {

    IResourceValidationResult execute(String siteUrlNamespace, boolean repairInvalidResource)
        throws IOException, InterruptedException;
}
