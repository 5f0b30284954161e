/*
 * Supplies the HTML resource file for the jumpstart failure email and lays out its plain-text
 * version from content held by the NotificationTemplate base. Each section after the title and
 * site name is one "prompt: value" line, with the prompt and the value read from separate content
 * keys.
 */
package com.elverel.dashboard.starters.extractcreation;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;

public class JumpstartFailureNotificationTemplate extends NotificationTemplate
{
	static final String EMAIL_TEMPLATE_NAME =
			"emailTemplates/jumpstartFailureNotificationTemplate.html";

	public JumpstartFailureNotificationTemplate(ILocalizedStrings localizedStrings,
												LanguageCode languageCode)
	{
		super(localizedStrings, languageCode);
	}

	@Override
	public String getTemplateResourceFile()
	{
		return EMAIL_TEMPLATE_NAME;
	}

	@Override
	public String getText()
	{
		// Lines end with the platform's separator, so the text's line endings follow the system it
		// runs on.
		String ls = System.getProperty("line.separator");
		StringBuilder textBuilder = new StringBuilder();

		// Title
		textBuilder.append(getContent(ContentKey.TITLE)).append(ls);

		// Site Name
		textBuilder.append(getContent(ContentKey.SITE_NAME)).append(ls);

		// Extracted Datasource
		textBuilder.append(getContent(ContentKey.DATASOURCE_NAME_PROMPT));
		textBuilder.append(": ");
		textBuilder.append(getContent(ContentKey.DATASOURCE_NAME)).append(ls);

		// Failure Status
		textBuilder.append(getContent(ContentKey.FAILURE_STATUS_PROMPT));
		textBuilder.append(": ").append(getContent(ContentKey.FAILURE_STATUS)).append(ls);

		// Failed At Time
		textBuilder.append(getContent(ContentKey.FAILED_AT_PROMPT)).append(": ");
		textBuilder.append(getContent(ContentKey.FAILED_AT_TIME)).append(ls);

		// Resolution Detail.
		textBuilder.append(getContent(ContentKey.RESOLUTION_DETAIL_PROMPT));
		textBuilder.append(": ").append(getContent(ContentKey.RESOLUTION_DETAIL)).append(ls);

		// Object URL
		textBuilder.append(getContent(ContentKey.VIEW_DETAIL_PROMPT));
		// The link line ends the text with no trailing separator. The footer, site URL and
		// explanation set by the helper are not written into this text.
		textBuilder.append(": ").append(getContent(ContentKey.OBJECT_URL));

		return textBuilder.toString();
	}
}
