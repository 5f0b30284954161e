/*
 * Builds a new datasource publish context for each request, for the orchestration library, from
 * the user, the params and the language code.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.publishing.orchestration.api.IPublishingContextFactory;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.user.IAuthenticatedUser;

public class PublishDataSourceContextFactory implements IPublishingContextFactory<PublishDatasourceParams, PublishDataSourceContext, IAuthenticatedUser, LanguageCode> {
    @Override
    public PublishDataSourceContext create(IAuthenticatedUser user, PublishDatasourceParams publishDatasourceParams, LanguageCode languageCode) {
        // The constructor takes the params first, while create takes the user first, so the
        // arguments are reordered here.
        return new PublishDataSourceContext(publishDatasourceParams, user, languageCode);
    }
}
