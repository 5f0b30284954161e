/*
 * Binds the generic publishing workflow to the datasource params, the datasource context, the
 * authenticated user, the language code and IDatasource, naming the datasource publish workflow.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.publishing.orchestration.api.IPublishingWorkflow;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IPublishDataSourceAction extends IPublishingWorkflow<PublishDatasourceParams, PublishDataSourceContext, IAuthenticatedUser, LanguageCode, IDatasource> {
}
