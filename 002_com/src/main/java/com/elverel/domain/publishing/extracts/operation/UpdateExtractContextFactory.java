/*
 * Builds the per-request UpdateExtractContext for the publishing framework from the caller's user,
 * the update parameters and the language. The context constructor takes the parameters first and
 * the user second, which is the reverse of create's own argument order.
 */
package com.elverel.domain.publishing.extracts.operation;

import com.vallalor.publishing.orchestration.api.IPublishingContextFactory;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.extracts.UpdateExtractContext;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;
import com.elverel.domain.user.IAuthenticatedUser;

public class UpdateExtractContextFactory implements IPublishingContextFactory<UpdateExtractParams, UpdateExtractContext, IAuthenticatedUser, LanguageCode> {
    @Override
    public UpdateExtractContext create(IAuthenticatedUser publishingUser, UpdateExtractParams publishingParams, LanguageCode languageCode) {
        return new UpdateExtractContext(publishingParams, publishingUser, languageCode);
    }
}
