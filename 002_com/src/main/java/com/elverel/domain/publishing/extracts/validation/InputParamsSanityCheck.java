/*
 * Rejects update-extract parameters that identify no datasource, throwing
 * InvalidParameterException when both the repository URL and the datasource name are null.
 */
package com.elverel.domain.publishing.extracts.validation;

import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;

public class InputParamsSanityCheck {
	
    /**
     * Only null counts as missing; an empty string in either field passes this check.
     */
    public static void validate(UpdateExtractParams params) {
    	// Make sure that either repository URL or datasource name is specified
        if (params.getRepositoryUrl() == null && params.getDatasourceName() == null) {
            throw new InvalidParameterException(
                    CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Either repository_url or name must be specified.");
        }
    }
}
