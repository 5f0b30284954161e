/*
 * Builds the localized subject and the HTML and text bodies of the extract-encryption failure
 * email for one recipient. The constructor looks up the recipient's language and picks the draft
 * template for a flow draft that has no flow id, or the regular template otherwise. buildTemplate
 * must run before getHtml or getText. It fills the template slots: site link and name, a title and
 * explanation chosen by the item's encryption state, a name, prompt and link chosen by content
 * type, the failure time in the recipient's time zone, and a footer with a user-settings link.
 * getSubject reads only the item and the state, so it works without buildTemplate.
 */
package com.elverel.domain.content.extracts;

import static com.elverel.core.util.NotificationTemplate.formatDate;
import static com.elverel.core.util.NotificationTemplate.getUserLocalTimeZone;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate.ContentKey;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractEncryptionFailureNotificationHelper implements INotificationHelper {
	
	private Logger m_logger = LoggerFactory.getLogger(ExtractEncryptionFailureNotificationHelper.class);
	
	private final IAppConfig m_app;
	private final ILocalizedStrings m_localizedStrings;
	private final IAuthorizationService m_authorizationService;
	private final IUserService m_userService;
	private final ISiteService m_siteService;
	private final ISystemUserService m_systemUserService;
	private final IDataConnectionService m_dataConnectionService;

	private final IContentItemWithEncryptableExtracts m_object;
	private final Date m_lastFailureAt;
	private final ISystemUser m_recipient;
	private final LanguageCode m_languageCode;

	private final ExtractEncryptionFailureNotificationTemplate m_template;

	/**
	 * True only for a flow draft whose flow id is null. It selects the template class and
	 * suppresses the prompt and link in the FLOW_DRAFT case.
	 */
	private final boolean m_useDraftTemplate;

	
	public ExtractEncryptionFailureNotificationHelper(
			IAppConfig app,
			ILocalizedStrings localizedStrings,
			IAuthorizationService authorizationService,
			ISystemUserService systemUserService,
			IUserService userService,
			ISiteService siteService,
			IDataConnectionService dataConnectionService,
			IContentItemWithEncryptableExtracts object,
			Date lastFailureAt,
			ISystemUser recipient) {

		m_app = app;
		m_localizedStrings = localizedStrings;
		m_authorizationService = authorizationService;
		m_systemUserService = systemUserService;
		m_userService = userService;
		m_siteService = siteService;
		m_dataConnectionService = dataConnectionService;
		m_object = object;
		m_lastFailureAt = lastFailureAt;
		m_recipient = recipient;
		// Resolved once per helper; every localized string below uses this language.
		m_languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(recipient.getSystemUserId()));
		
		// Can throw IllegalStateException when the type says flow draft but the object is not an
		// IFlowDraft.
		m_useDraftTemplate = useDraftTemplate(object);
		
		if (m_useDraftTemplate) {
			m_template = new DraftExtractEncryptionFailureNotificationTemplate(localizedStrings, m_languageCode);
		} else {
			m_template = new ExtractEncryptionFailureNotificationTemplate(localizedStrings, m_languageCode);
		}
	}

	
	@Override
	public boolean buildTemplate() {
		
		// This service process user is scoped to the item's site; it is reused below for the site
		// lookup and the user-settings link.
		IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(m_object.getSiteId());
		ISite site = m_siteService.getSite(serviceProcessUser, m_object.getSiteId());

		m_template.setContent(ContentKey.SITE_URL, getSiteUrl(site));
		m_template.setContent(ContentKey.EXTRACT_ENCRYPTION_FAILURE_TITLE, m_localizedStrings.get(getTitleStringKeyForState(), m_languageCode));
		m_template.setContent(ContentKey.SITE_NAME, m_localizedStrings.get(ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, site.getName()));

		// The WORKBOOK_NAME slot holds the item's label for every type; datasources, flows and
		// flow drafts fill it with their own string keys.
		switch (m_object.getType()) {
		case WORKBOOK:
			m_template.setContent(ContentKey.WORKBOOK_NAME, m_localizedStrings.get(ContentKey.WORKBOOK_NAME.getLocalizedStringKey(), m_languageCode, m_object.getName()));
			m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get("backgrounder.notification.view.details.workbook", m_languageCode));
			m_template.setContent(ContentKey.OBJECT_URL, getWorkbookUrl(site, m_object.getId()));
			break;
		case DATASOURCE:
			m_template.setContent(ContentKey.WORKBOOK_NAME, m_localizedStrings.get("backgrounder.notification.datasource", m_languageCode, m_object.getName()));
			m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get("backgrounder.notification.view.details.datasource", m_languageCode));
			m_template.setContent(ContentKey.OBJECT_URL, getDatasourceUrl(site, m_object.getId()));
			break;
		case FLOW:
			m_template.setContent(ContentKey.WORKBOOK_NAME, m_localizedStrings.get("backgrounder.notification.flow", m_languageCode, m_object.getName()));
			m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get("backgrounder.notification.view.details.flow", m_languageCode));
			m_template.setContent(ContentKey.OBJECT_URL, getFlowUrl(site, m_object.getId()));
			break;
		// A draft that has a flow id links to its parent flow with the flow-draft prompt. A draft
		// without one gets only the name, and the draft template is used instead.
		case FLOW_DRAFT:
			m_template.setContent(ContentKey.WORKBOOK_NAME, m_localizedStrings.get("backgrounder.notification.flow_draft", m_languageCode, m_object.getName()));
			if (!m_useDraftTemplate) {
				m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get("backgrounder.notification.view.details.flow_draft", m_languageCode));
				m_template.setContent(ContentKey.OBJECT_URL, getFlowUrl(site, ((IFlowDraft) m_object).getFlowId()));
			}
			break;
		default:
			// Any other content type throws IllegalArgumentException, which propagates out of
			// prepareEmailTemplateAndSendIt.
			throw new IllegalArgumentException(m_object.getType().toString());
		}

		m_template.setContent(ContentKey.EXPLANATION, m_localizedStrings.get(getExplanationStringKeyForState(), m_languageCode));

		// Both the offset and the zone name are passed on, so formatDate can use either one when
		// they are present.
		Optional<Integer> localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(m_recipient.getSystemUserId());
		Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(m_recipient.getSystemUserId());
		Optional<TimeZone> localTimeZone = getUserLocalTimeZone(localTimeZoneName);

		m_template.setContent(ContentKey.FAILED_AT_PROMPT, m_localizedStrings.get("backgrounder.notification.time_of_failure", m_languageCode));
		m_template.setContent(ContentKey.FAILED_AT_TIME, formatDate(m_lastFailureAt, localTimeZoneOffset, localTimeZone));

		m_template.setContent(ContentKey.FOOTER_LINE1, m_localizedStrings.get(ContentKey.FOOTER_LINE1.getLocalizedStringKey(), m_languageCode, m_recipient.getEmail()));
		m_template.setContent(ContentKey.USER_SETTING_URL, getSystemUserSettingUrl(serviceProcessUser, site));

		// Always true on return; failures surface as exceptions instead.
		return true;
	}

	@Override
	public String getSubject() {
		// Subject is the item name, a space, and the localized title for its state. For an item
		// named Sales, this gives "Sales <title>".
		return String.format("%s %s", m_object.getName(), m_localizedStrings.get(getTitleStringKeyForState(), m_languageCode));
	}

	@Override
	public String getHtml() throws IOException {
		return m_template.getHtml();
	}

	@Override
	public String getText() {
		return m_template.getText();
	}

	@Override
	public List<ImageEmailAttachment> getImages() {
		// Returns a new empty list on every call, so the email is sent without image attachments.
		return new ArrayList<>();
	}

	@Override
	public void cleanUp() {
		// no clean up needed
	}

	String getWorkbookUrl(ISite site, Integer workbookId) {
		return UrlHelper.getWorkbookUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), workbookId);
	}

	String getFlowUrl(ISite site, Integer flowId) {
		return UrlHelper.getFlowUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), flowId);
	}

	String getDatasourceUrl(ISite site, Integer datasourceId) {
		// Only the first data connection found for the datasource is used; if that entry is null,
		// a null connection id is passed to UrlHelper.
		final IDataConnection dataConnection = m_dataConnectionService.findByDatasourceId(m_authorizationService.getAuthenticatedServiceProcessUser(),
																						  datasourceId).get(0);
		final Integer dataConnectionId = dataConnection == null ? null : dataConnection.getId();

		return UrlHelper.getDatasourceUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), dataConnectionId);
	}

	String getSystemUserSettingUrl(IAuthenticatedUser authUser, ISite site) {
		final String fullyQualifiedName =
			CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_systemUserService.getFullyQualifiedName(authUser, m_recipient.getSystemUserId()));
		return UrlHelper.getUserSettingUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), fullyQualifiedName);
	}

	String getSiteUrl(ISite site) {
		return UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace());
	}

	/**
	 * Maps the three pending states to title keys; every other state throws
	 * IllegalArgumentException, from both this method and getSubject.
	 */
	String getTitleStringKeyForState() {
		switch (m_object.getExtractEncryptionState()) {
		case PendingEncryption:
			return "backgrounder.notification.extract_encryption.encryption_failure_title";
		case PendingDecryption:
			return "backgrounder.notification.extract_encryption.decryption_failure_title";
		case PendingRekey:
			return "backgrounder.notification.extract_encryption.reencryption_failure_title";
		default:
			throw new IllegalArgumentException("unexpected extract encryption state");
		}
	}

	/**
	 * Same state-to-key mapping as the title, so the title and explanation always describe the
	 * same operation.
	 */
	String getExplanationStringKeyForState() {
		switch (m_object.getExtractEncryptionState()) {
		case PendingEncryption:
			return "backgrounder.notification.extract_encryption.encryption_failure_explanation";
		case PendingDecryption:
			return "backgrounder.notification.extract_encryption.decryption_failure_explanation";
		case PendingRekey:
			return "backgrounder.notification.extract_encryption.reencryption_failure_explanation";
		default:
			throw new IllegalArgumentException("unexpected extract encryption state");
		}
	}

	/**
	 * Every link in the email is built on this configured canonical URL.
	 */
	private String getVizportalUrlPrefix() {
		return m_app.getString("svcmonitor.notification.smtp.canonical_url");
	}

	/**
	 * Decides whether a flow draft uses the draft template; content types other than flow draft
	 * always return false.
	 */
	private boolean useDraftTemplate(IContentItemWithEncryptableExtracts object) {
		if (ContentType.FLOW_DRAFT.equals(object.getType())) {
			if (object instanceof IFlowDraft) {
				return ((IFlowDraft)object).getFlowId() == null;
			}
			else {
				throw new IllegalStateException("Content type (flow draft) does not match actual content.");
			}
		}
		return false;
	}
}
