/*
 * Supplies the draft variant of the extract encryption failure notification template, keeping the
 * parent's localized setup and only changing which email template resource is used.
 */
package com.elverel.domain.content.extracts;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;

/**
 *
 * Represents the template to be used for building draft extract encryption failure notification
 */
public class DraftExtractEncryptionFailureNotificationTemplate extends ExtractEncryptionFailureNotificationTemplate
{
	/**
	 * Package-private and static, so other code in this package can read the path without an
	 * instance.
	 */
	static final String DRAFT_EXTRACT_ENCRYPTION_FAILURE_EMAIL_TEMPLATE_NAME = "emailTemplates/draftExtractEncryptionFailureNotificationTemplate.html";

	public DraftExtractEncryptionFailureNotificationTemplate( ILocalizedStrings strings, LanguageCode languageCode )
    {
        super( strings, languageCode );
    }

	@Override
	public String getTemplateResourceFile()
	{
		// The override is the only draft-specific behavior.
		return DraftExtractEncryptionFailureNotificationTemplate.DRAFT_EXTRACT_ENCRYPTION_FAILURE_EMAIL_TEMPLATE_NAME;
	}
}
