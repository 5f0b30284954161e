/*
 * Job-cancellation email template that names the HTML resource it renders and builds the
 * plain-text body and the hero table from content values a helper has stored. Hero rows are fixed
 * prompt/value pairs in a set order. Rows whose value is null are dropped, so both the text and
 * the HTML leave out anything the helper never set.
 */
package com.elverel.model.workgroup.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JobCancelNotificationTemplate extends NotificationTemplate
{

	private static final String JOB_CANCEL_EMAIL_TEMPLATE_NAME = "emailTemplates/jobCancelNotificationTemplate.html";
	/**
	 * The plain-text body uses the platform's line separator, so its line endings depend on the
	 * host system.
	 */
	protected static final String LS = System.getProperty("line.separator");

	public JobCancelNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode)
	{
		super(localizedStrings, languageCode);
	}

	@Override
	public String getTemplateResourceFile()
	{
		return JOB_CANCEL_EMAIL_TEMPLATE_NAME;
	}

	@Override
	public String getText()
	{
		StringBuilder stringBuilder =  new StringBuilder()
				.append(getContent(NotificationTemplate.ContentKey.CANCEL_HEADER))
				.append(LS)
				.append(getContent(NotificationTemplate.ContentKey.CANCEL_SUBHEADER))
				.append(LS);

		String siteAdminMessage = getContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_SITE_ADMIN);
		String serverAdminMessage = getContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_SERVER_ADMIN);
		// Prefers the site-admin message; JobCancelNotificationHelper sets only one of the two.
		stringBuilder.append(siteAdminMessage != null ? siteAdminMessage : serverAdminMessage);

		// Each row becomes a separator followed by "prompt: value", and a separator is always
		// appended at the end. For example, two rows give LS + "A: x" + LS + "B: y" + LS, while no
		// rows still add one LS.
		stringBuilder
				.append(getHeroTableRows().
						map(p -> LS + p.first + ": " + p.second).
						collect(Collectors.joining("", "", LS)));

		return stringBuilder.toString();
	}

	protected Stream<Pair<String, String>> getHeroTableRows()
	{
		List<Pair<String, String>> lines = new ArrayList<>();
		lines.add(new Pair<>(getContent(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON_PROMPT),
				getContent(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON)));
		lines.add(new Pair<>(getContent(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT_PROMPT),
				getContent(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT)));
		lines.add(new Pair<>(getContent(NotificationTemplate.ContentKey.CANCEL_RUNTIME_PROMPT),
				getContent(NotificationTemplate.ContentKey.CANCEL_RUNTIME)));
		lines.add(new Pair<>(getContent(NotificationTemplate.ContentKey.CANCEL_NOTES_PROMPT),
				getContent(NotificationTemplate.ContentKey.CANCEL_NOTES)));

		// Only the value is checked; a row with a null prompt is kept.
		return lines.stream().filter(p -> p.second != null);
	}

	protected String toHeroTableHTML(Stream<Pair<String, String>> heroPairs)
	{
		// Values are inserted as given, so any escaping has to happen before setContent; the
		// helpers escape some values before storing them.
		return heroPairs.
			map(p -> "<tr><td align=\"left\" valign=\"top\" style=\"font-weight:bold\">"
					+ p.first
					+ "</td><td align=\"left\" valign=\"top\">"
					+ p.second
					+ "</td></tr>").
			collect(Collectors.joining());
	}

	@Override
	public String getHeroTableHTML()
	{
		// Built from whatever content is present when called, which is why the helper calls it
		// only after all hero values are set.
		return toHeroTableHTML(getHeroTableRows());
	}
}
