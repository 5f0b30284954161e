package com.elverel.domain.publishing.workbook.operation;

import com.google.common.base.Strings;
import com.vallalor.publishing.orchestration.api.IPublishingContextFactory;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.publishing.workbook.PublishWorkbookContext;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Builds the context for each workbook publish. The locale is the one sent with the publish
 * request; a request without one uses the language code.
 */
public class PublishWorkbookContextFactory implements IPublishingContextFactory<PublishWorkbookParams, PublishWorkbookContext, IAuthenticatedUser, LanguageCode> {
    @Override
    public PublishWorkbookContext create(IAuthenticatedUser user, PublishWorkbookParams publishWorkbookParams, LanguageCode languageCode) {
        String localeCode = publishWorkbookParams.getLocaleCode();
        LocaleCode locale = Strings.isNullOrEmpty(localeCode)
            ? new LocaleCode(languageCode.getCode())
            : new LocaleCode(localeCode);
        return new PublishWorkbookContext(publishWorkbookParams, user, languageCode, locale);
    }
}
