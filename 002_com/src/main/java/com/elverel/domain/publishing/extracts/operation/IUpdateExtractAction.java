/*
 * Fixes the five type arguments of the generic publishing workflow for extract updates, so an
 * implementation can be passed to the shared operation creator as the update-extract action.
 */
package com.elverel.domain.publishing.extracts.operation;

import com.vallalor.publishing.orchestration.api.IPublishingWorkflow;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.publishing.extracts.UpdateExtractContext;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IUpdateExtractAction extends IPublishingWorkflow<UpdateExtractParams, UpdateExtractContext, IAuthenticatedUser, LanguageCode, IDatasource>{

}
