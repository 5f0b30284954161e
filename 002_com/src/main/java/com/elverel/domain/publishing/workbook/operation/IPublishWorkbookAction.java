package com.elverel.domain.publishing.workbook.operation;

import com.vallalor.publishing.orchestration.api.IPublishingWorkflow;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.workbook.PublishWorkbookContext;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Binds the generic publishing workflow to workbook types: the params input, the context, the
 * authenticated user, the language and the published IWorkbook result.
 */
public interface IPublishWorkbookAction extends IPublishingWorkflow<PublishWorkbookParams, PublishWorkbookContext, IAuthenticatedUser, LanguageCode, IWorkbook> {
}
