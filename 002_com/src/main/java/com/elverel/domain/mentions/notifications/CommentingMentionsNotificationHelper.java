package com.elverel.domain.mentions.notifications;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.instrumentation.Instrumented;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Used to create an email notification that a user is mentioned in a comment or reply.
 */
public class CommentingMentionsNotificationHelper implements INotificationHelper
{
	/**
	 * Built once in the constructor with the language resolved there, so every string in this
	 * email uses that one language.
	 */
	final private CommentingMentionsNotificationTemplate m_template;

	final private LanguageCode m_languageCode;
	final private ILocalizedStrings m_localizedStrings;
	final private IAppConfig m_app;
	final private IUserService m_userService;
	final private IUser m_user;
	final private ISite m_site;
	final private String m_callingUserFriendlyName;
	final private String m_viewName;
	final private String m_sheetId;
	final private String m_workbookName;
	final private String m_workbookUrl;
	final private String m_commentText;
	final private long m_commentCreatedAt;
	final private  File m_viewSnapshotImage;
	final private  File m_viewThumbnail;
	private List<ImageEmailAttachment> m_images;

	// variables used by the template
	private static final String PLACEHOLDER_WORKBOOK = "workbookName";
	/**
	 * These values must match the placeholder names the template expects; renaming one leaves its
	 * placeholder unfilled.
	 */
	private static final String COMMENT_TEXT = "commentText";
	private static final String COMMENT_DATE = "commentDate";
	private static final String USER_NAME = "userName";
	private static final String EMAIL_DATE_FORMAT = "MMM d, h:mm a z";
	private static final String VIZPORTAL_URL = "vizportalUrl";
	private static final String VIEW_IMAGE = "viewImage";
	private static final String VIEW_THUMBNAIL = "viewThumbnail";
	private  static final String SNAPSHOT_FOOTER = "snapshotFooter";
	private  static final String MOBILE = "mobile";
	private  static final String OR = "or";
	private  static final String PRIVACY_POLICY = "privacyPolicy";
	private  static final String OBJECT_URL_WITH_SHOW_COMMENTS = "objectUrlShowComments";
	private static final String VIZ_SNAPSHOT_CLASS = "vizSnapshotClass";
	private static final String DISPLAY_VIZ_SNAPSHOT = "display-viz-snapshot";
	private static final String HIDE_VIZ_SNAPSHOT = "hide-viz-snapshot";
	private static final String CID = "cid:";
	private static final String TABLEAU_IMAGE = "tableauImage";
	private static final String TABLEAU_THUMBNAIL = "tableauThumbnail";

	/**
	 * Package-visible so tests can check the generated link.
	 */
	@VisibleForTesting
	static final String SHOW_COMMENTS_URL_PARAM = "?:showComments=true";

	// Unique id for attaching image to email and referencing in the html
	private static Random s_randomGenerator = new Random();

	/**
	 * Instantiate a new notification helper.
	 *
	 * @param notificationParams includes all the information necessary to send an email for commenting mentions
	 */
	public CommentingMentionsNotificationHelper(CommentingMentionsNotificationHelperParams notificationParams)
	{
		// The friendly name, workbook name and comment text are HTML-escaped once here. They are
		// stored and returned escaped, so escaping them again would double-encode entities.
		m_callingUserFriendlyName = StringEscapeUtils.escapeHtml(notificationParams.getCallingUserFriendlyName());
		m_localizedStrings = notificationParams.getLocalizedStrings();
		m_app = notificationParams.getAppConfig();
		m_user = notificationParams.getUser();
		m_site = notificationParams.getSite();
		m_userService = notificationParams.getUserService();
		m_viewName = notificationParams.getViewName();
		m_sheetId = notificationParams.getSheetId();
		m_workbookName = StringEscapeUtils.escapeHtml(notificationParams.getWorkbookName());
		m_workbookUrl = notificationParams.getWorkbookUrl();
		m_commentText = StringEscapeUtils.escapeHtml(notificationParams.getCommentText());
		m_commentCreatedAt = notificationParams.getCommentCreateAt();
		m_viewThumbnail = notificationParams.getViewThumbnail();
		m_viewSnapshotImage = notificationParams.getViewSnapshotImage();
		// Filled by buildTemplate; each call to buildTemplate adds new attachments with new
		// content ids.
		m_images = new ArrayList<ImageEmailAttachment>();

		// The language comes from m_user's system user and is fixed for the life of this helper.
		m_languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(m_user.getSystemUser().getSystemUserId()));
		m_template = new CommentingMentionsNotificationTemplate(m_localizedStrings, m_languageCode);
	}

	/**
	 * Builds the email text.
	 */
	@Override
	@Instrumented("service.commenting.mentions.buildTemplate")
	public boolean buildTemplate()
	{
		// Set the content data
		m_template.setContent(NotificationTemplate.ContentKey.TITLE,
				m_localizedStrings.get("commentingMentions.notification.title",
				m_languageCode,
				m_callingUserFriendlyName,
				StringEscapeUtils.escapeHtml(m_viewName),
				m_workbookName));

		m_template.setContent(NotificationTemplate.ContentKey.SITE_URL, getSiteUrl());

		m_template.setContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT,
				m_localizedStrings.get("commentingMentions.notification.prompt", m_languageCode));

		//In the current implementation of commenting mentions, we do not pass a filter with the comment link
		final String objectUrl = getViewUrl();
		m_template.setContent(NotificationTemplate.ContentKey.OBJECT_URL, objectUrl);

		final String objectUrlWithShowComments = getViewUrlWithShowComments();
		m_template.setContent(OBJECT_URL_WITH_SHOW_COMMENTS, objectUrlWithShowComments);

		m_template.setContent(PLACEHOLDER_WORKBOOK, m_workbookName);
		m_template.setContent(COMMENT_TEXT, m_commentText);
		m_template.setContent(COMMENT_DATE, getCommentDate());
		m_template.setContent(USER_NAME, m_callingUserFriendlyName);
		m_template.setContent(VIZPORTAL_URL, getVizportalUrlPrefix());

		// Each of these adds its attachment to m_images, so getImages is complete only after
		// buildTemplate has run.
		setThumbnailContent();
		setImageContent();

		m_template.setContent(MOBILE, m_localizedStrings.get("commentingMentions.notification.footer.mobile", m_languageCode));
		m_template.setContent(OR, m_localizedStrings.get("commentingMentions.notification.footer.or", m_languageCode));
		m_template.setContent(PRIVACY_POLICY,
				m_localizedStrings.get("commentingMentions.notification.footer.privacy", m_languageCode));

		// Always reports success; failures surface as exceptions instead.
		return true;
	}

	@Override
	public String getSubject()
	{
		return m_localizedStrings.get("commentingMentions.notification.subject", m_languageCode, m_viewName);
	}

	@Override
	public String getHtml() throws IOException
	{
		return m_template.getHtml();
	}

	@Override
	public String getText()
	{
		return m_template.getText();
	}

	public void cleanUp()
	{
		// Deletes the files behind the attachments. A list obtained earlier from getImages still
		// holds these entries, but their files are gone.
		for (final ImageEmailAttachment image : m_images)
		{
			image.deleteFile();
		}
		// A fresh list is assigned, so later getImages calls return an empty list until
		// buildTemplate runs again.
		m_images = new ArrayList<ImageEmailAttachment>();
	}

	/**
	 * Returns the list of images used in the email notification.
	 */
	@Override
	public List<ImageEmailAttachment> getImages()
	{
		return m_images;
	}

	/**
	 * Sets the view image in the email body based on whether or not the image is available.
	 */
	private void setImageContent()
	{
		if (m_viewSnapshotImage != null)
		{
			final String viewImageContent = createImageEmailAttachment();
			m_template.setContent(VIEW_IMAGE, viewImageContent);
			// Display a proper class for snapshot image
			m_template.setContent(VIZ_SNAPSHOT_CLASS, DISPLAY_VIZ_SNAPSHOT);
			// Display a proper snapshot footer
			final String snapshotFooterContent = m_localizedStrings.get(
					"commentingMentions.notification.snapshot.footer", m_languageCode);
			m_template.setContent(SNAPSHOT_FOOTER, snapshotFooterContent);
		}
		else
		{
			// All three snapshot keys are set in both branches, so the template always receives a
			// value for each.
			m_template.setContent(VIEW_IMAGE, "");
			// hide snapshot image and footer when internal viz image is not available
			m_template.setContent(VIZ_SNAPSHOT_CLASS, HIDE_VIZ_SNAPSHOT);
			m_template.setContent(SNAPSHOT_FOOTER, "");
		}
	}

	/**
	 * Creates an attachment for an email image
	 * @return the cid of the image as a string
	 */
	private String createImageEmailAttachment()
	{
		// The content id is the prefix plus a random int from 0 to Integer.MAX_VALUE - 1, such as
		// tableauImage12345. The HTML refers to it as "cid:tableauImage12345".
		final ImageEmailAttachment image = new ImageEmailAttachment(m_viewSnapshotImage, TABLEAU_IMAGE +
				s_randomGenerator.nextInt(Integer.MAX_VALUE));
		m_images.add(image);
		final StringBuilder viewSnapshotBuilder = new StringBuilder();
		final String viewSnapshotImage = viewSnapshotBuilder.append(CID).append(image.contentId()).toString();
		return viewSnapshotImage;
	}

	/**
	 * Sets the viewThumbnail section in the email body
	 */
	private void setThumbnailContent()
	{
		// A null thumbnail file leaves the thumbnail placeholder empty and adds no attachment.
		if (m_viewThumbnail != null)
		{
			final String viewThumbnailContent = createEmailThumbnail();
			m_template.setContent(VIEW_THUMBNAIL, viewThumbnailContent);
		}
		else
		{
			m_template.setContent(VIEW_THUMBNAIL, "");
		}
	}

	/**
	 * Creates a thumbnail attachment for an email image
	 * @return the cid of the thumbnail as a string
	 */
	private String createEmailThumbnail()
	{
		// Uses the same random id scheme as the snapshot image; the thumbnail and snapshot ids
		// differ only by prefix and random number.
		final ImageEmailAttachment thumbnail = new ImageEmailAttachment(m_viewThumbnail, TABLEAU_THUMBNAIL + s_randomGenerator.nextInt(Integer.MAX_VALUE));
		m_images.add(thumbnail);
		final StringBuilder viewThumbnailBuilder = new StringBuilder();
		final String viewThumbnail =  viewThumbnailBuilder.append(CID).append(thumbnail.contentId()).toString();
		return viewThumbnail;
	}

	/**
	 * Gets the comment date used in the email.
	 */
	private String getCommentDate()
	{
		final SystemUserId systemUserId = m_user.getSystemUser().getSystemUserId();
		final Optional<Integer> localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(systemUserId);
		final Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(systemUserId);
		final Optional<TimeZone> localTimeZone = getUserLocalTimeZone(localTimeZoneName);
		// The creation time is epoch milliseconds. It is shown in the user's time zone when the
		// user service has one, as abbreviated month, day, 12-hour time with AM/PM, and zone.
		final String commentDate = NotificationTemplate.formatDate(new Date(m_commentCreatedAt), localTimeZoneOffset, localTimeZone, EMAIL_DATE_FORMAT);
		return commentDate;
	}

	/**
	 * Gets the viewURL link with showComments=true for the email notification
	 *
	 * @return viewUrl with showComments=true
	 */
	private String getViewUrlWithShowComments()
	{

		final StringBuilder sb = new StringBuilder();
		// The parameter begins with "?", so the result is well formed only while the view URL
		// carries no query string of its own.
		sb.append(getViewUrl());
		sb.append(SHOW_COMMENTS_URL_PARAM);

		return sb.toString();
	}

	private String getViewUrl()
	{
		return UrlHelper.getViewUrl(getVizportalUrlPrefix(), m_site.getUrlNamespace(), m_sheetId, m_workbookUrl);
	}

	/**
	 * From the local time zone name, returns the time zone.
	 * @param localTimeZoneName user's local time zone name
	 */
	private static Optional<TimeZone> getUserLocalTimeZone(Optional<String> localTimeZoneName)
	{
		return NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);
	}

	/**
	 * Gets the site URL
	 */
	private String getSiteUrl()
	{
		return UrlHelper.getSiteUrl(getVizportalUrlPrefix(), m_site.getUrlNamespace());
	}

	/**
	 * Gets the canonical URL.
	 */
	private String getVizportalUrlPrefix()
	{
		// Every link in the email (site, view, vizportal prefix) is built from this setting, and
		// it is read again on each call.
		return m_app.getString("svcmonitor.notification.smtp.canonical_url");
	}

	@VisibleForTesting
	String getCommentText()
	{
		return m_commentText;
	}

	@VisibleForTesting
	String getCallingUserFriendlyName()
	{
		return m_callingUserFriendlyName;
	}
}
