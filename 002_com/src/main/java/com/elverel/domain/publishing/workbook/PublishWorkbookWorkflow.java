package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.workbook.operation.PublishWorkbookContextFactory;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PublishWorkbookWorkflow {
    private final PublishWorkbookAction m_publishAction;
    private final PublishWorkbookContextFactory m_contextFactory;

    public PublishWorkbookWorkflow(PublishWorkbookAction workflow) {
        m_publishAction = workflow;
        m_contextFactory = new PublishWorkbookContextFactory();
    }

    /**
     * Publish a workbook by building a publish context and passing it to the publish action.
     *
     * @param publishUser    the user publishing the workbook
     * @param metric         the metric
     * @param publishParams  the request parameters for this publish
     * @return the result of the publish action
     */
    public int publishWorkbook(IAuthenticatedUser publishUser, IMetric metric, PublishWorkbookParams publishParams)
            throws Exception {

        // Language code can sometimes be sent from clients as blank so we default to English
        LanguageCode languageCode = inferLanguageCode(publishParams.getLanguageCode());
        // The context gets the blank-safe language code, not the raw value from the params.
        PublishWorkbookContext context = m_contextFactory.create(publishUser, publishParams, languageCode);
        return m_publishAction.publishWorkbook(metric, context);
    }

    /**
     * Null, empty or whitespace-only codes become "en". For example, " " gives "en" and "fr" stays
     * "fr".
     */
    private LanguageCode inferLanguageCode(String languageCode) {
        final String sanitizedLanguageCode = StringUtils.defaultIfBlank(languageCode, Locale.ENGLISH.toString());
        return new LanguageCode(sanitizedLanguageCode);
    }
}
