/*
 * Builds the localized subject, HTML and text of a request-access email addressed to the granter.
 * The constructor resolves the granter's language, creates the template and computes the link URL.
 * buildTemplate then reads the requester and content names, localizes the content type names and
 * fills every template slot, so it must run before getSubject, getHtml or getText. Most texts
 * depend on whether the item holding permissions is a personal space. In that case the message
 * asks for the content to be moved, hides the edit-permissions part and links to the requested
 * content instead.
 */
package com.elverel.domain.authorization.notifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.AuthorizationHelper;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts fields from the content and user domain objects and fills out the corresponding fields in
 * RequestAccessNotificationTemplate
 */
public class RequestAccessNotificationHelper implements INotificationHelper {
  /**
   * Created once in the constructor with the granter's language; buildTemplate writes its slots,
   * and getHtml and getText render from them.
   */
  private RequestAccessNotificationTemplate m_template;

  /**
   * Language of the granter, who reads the email, not of the requester or the authenticated user.
   */
  private LanguageCode m_languageCode;
  /**
   * This field and the next four stay null until buildTemplate runs.
   */
  private String m_requesterDisplayName;
  private String m_requestedContentTypeName;
  private String m_requestedContentName;
  private String m_contentHoldingPermissionsTypeName;
  private String m_contentHoldingPermissionsName;
  private String m_requesterEmail;
  private String m_contentHoldingPermissionsUrl;
  private IAuthenticatedUser m_authUser;
  private final IUser m_requester;
  private final IUser m_granter;
  private final IAuthorizable m_contentHoldingPermissions;
  private final IAuthorizable m_requestedContent;


  private final ILocalizedStrings m_localizedStrings;
  private final IAppConfig m_app;
  private final ISiteService m_siteService;
  private final IDataConnectionService m_dataConnectionService;
  private final IWorkbookService m_workbookService;
  private final IAuthorizationService m_authorizaionService;

  /**
   * Plain string key for a template slot, used next to the RequestAccessContentKey enum keys; its
   * value is one of the two constants below.
   */
  private static final String EDIT_PERMISSIONS_CLASS = "editPermissionsClass";
  private static final String DISPLAY_EDIT_PERMISSIONS = "display-edit-permissions";
  private static final String HIDE_EDIT_PERMISSIONS = "hide-edit-permissions";

  public RequestAccessNotificationHelper(
          IAuthenticatedUser authUser,
          IAppConfig app,
          ISiteService siteService,
          ILocalizedStrings localizedStrings,
          IUserService userService,
          IDataConnectionService dataConnectionService,
          IWorkbookService workbookService,
          IAuthorizationService authorizationService,
          IUser requester,
          IUser granter,
          IAuthorizable requestedContent,
          IAuthorizable contentHoldingPermissions) {

    m_authUser = authUser;
    m_app = app;
    m_siteService = siteService;
    m_localizedStrings = localizedStrings;
    m_dataConnectionService = dataConnectionService;
    m_workbookService = workbookService;
    m_authorizaionService = authorizationService;
    m_requester = requester;
    m_granter = granter;
    m_contentHoldingPermissions = contentHoldingPermissions;
    m_requestedContent = requestedContent;
    m_requesterEmail = requester.getEmail();

    // The granter's stored language decides every localized string, since the email goes to the
    // granter.
    m_languageCode = new LanguageCode(
            userService.getLanguageForSystemUser(granter.getSystemUser().getSystemUserId()));

    m_template = new RequestAccessNotificationTemplate(m_localizedStrings, m_languageCode);

    // Must stay after all the assignments above, because the URL lookup reads m_app,
    // m_siteService, m_authUser, m_requestedContent and the data connection and workbook services.
    m_contentHoldingPermissionsUrl = getContentUrlForRequestAccess(m_contentHoldingPermissions);
  }

  @Override
  public boolean buildTemplate() {
    // These name fields must be set before the setContent calls below, because each getter formats
    // them into its message.
    m_requesterDisplayName = m_requester.getSystemUser().getFriendlyName();
    m_requestedContentName = m_requestedContent.getName();
    // The key is built from the lower-cased enum constant name; for example, a content type
    // constant named WORKBOOK would give content_type.workbook.
    m_requestedContentTypeName = m_localizedStrings.get("content_type." +
            AuthorizationHelper.getContentType(AuthorizationHelper.getDomainAuthZType(
                    m_requestedContent.getAuthorizableType())).name().toLowerCase(),
            m_languageCode);
    m_contentHoldingPermissionsName = m_contentHoldingPermissions.getName();
    // A personal space uses its own localized container name instead of a content_type key.
    if(m_contentHoldingPermissions.getAuthorizableType() == AuthorizableType.PersonalSpace) {
      m_contentHoldingPermissionsTypeName = m_localizedStrings.get(
              "local_names.containers.personal_space.name", m_languageCode);
    }
    else {
      m_contentHoldingPermissionsTypeName = m_localizedStrings.get("content_type." +
              AuthorizationHelper.getContentType(AuthorizationHelper.getDomainAuthZType(
                      m_contentHoldingPermissions.getAuthorizableType())).name().toLowerCase(),
              m_languageCode);
    }

    m_template
            .setContent(RequestAccessNotificationTemplate.RequestAccessContentKey.SUBJECT,
                    getSubject());
    m_template
            .setContent(RequestAccessNotificationTemplate.RequestAccessContentKey.TITLE, getTitle());
    m_template
            .setContent(RequestAccessNotificationTemplate.RequestAccessContentKey.REASON,
                    getReason());

    // Set together with EDIT_PERMISSIONS: for a personal space the class is hide-edit-permissions
    // and the edit text is null.
    m_template
            .setContent(EDIT_PERMISSIONS_CLASS,
                    getEditPermissionsClass());
    m_template
            .setContent(RequestAccessNotificationTemplate.RequestAccessContentKey.EDIT_PERMISSIONS,
                    getEditPermissions());
    m_template
            .setContent(RequestAccessNotificationTemplate.RequestAccessContentKey.PROMPT,
                    getPrompt());
    m_template
            .setContent(RequestAccessNotificationTemplate.RequestAccessContentKey.EMAIL, getEmail());
    // The three footer texts take no arguments beyond the language.
    m_template.setContent(RequestAccessNotificationTemplate.RequestAccessContentKey.NEED_HELP,
            getNeedHelp());
    m_template.setContent(RequestAccessNotificationTemplate.RequestAccessContentKey.COPYRIGHT,
            getCopyright());
    m_template.setContent(RequestAccessNotificationTemplate.RequestAccessContentKey.PRIVACY_POLICY,
            getPrivacyPolicy());
    // Links to the permission holder, or to the requested content when the holder is a personal
    // space.
    m_template.setContent(NotificationTemplate.ContentKey.OBJECT_URL,
            getContentUrlForRequestAccess(m_contentHoldingPermissions));
    // Always returns true; any failure above surfaces as an exception instead.
    return true;
  }

  @Override
  public String getHtml() throws IOException {
    return m_template.getHtml();
  }

  @Override
  public String getText() {
    return m_template.getText();
  }

  /**
   * No inline images are produced for this email.
   */
  @Override
  public List<ImageEmailAttachment> getImages() {
    return new ArrayList<>();
  }

  @Override
  public void cleanUp() {
  }

  /**
   * The personal-space subject names only the requester; otherwise the requested content's name is
   * added.
   */
  public String getSubject() {
    if(m_contentHoldingPermissions.getAuthorizableType() == AuthorizableType.PersonalSpace) {
      return m_localizedStrings
              .get("requestAccess.notification.subject_personal_space", m_languageCode,
                      m_requesterDisplayName);
    }
    else {
      return m_localizedStrings
              .get("requestAccess.notification.subject", m_languageCode, m_requesterDisplayName,
                      m_requestedContentName);
    }
  }

  /**
   * Both variants take the same three arguments; only the message key differs.
   */
  private String getTitle() {
    if(m_contentHoldingPermissions.getAuthorizableType() == AuthorizableType.PersonalSpace) {
      return m_localizedStrings
              .get("requestAccess.notification.title_personal_space", m_languageCode,
                      m_requesterDisplayName, m_requestedContentTypeName, m_requestedContentName);
    }
    else {
      return m_localizedStrings
              .get("requestAccess.notification.title", m_languageCode, m_requesterDisplayName,
                      m_requestedContentTypeName, m_requestedContentName);
    }
  }

  private String getReason() {
    if(m_contentHoldingPermissions.getAuthorizableType() == AuthorizableType.PersonalSpace) {
      // Whether the granter's site role allows Cap.write chooses between a plain move message and
      // one that names the granter's role as insufficient.
      if(m_authorizaionService.userSiteRoleAllowsCapability(m_granter, Cap.write)) {
        return m_localizedStrings
                .get("requestAccess.notification.move_personal_space", m_languageCode,
                        m_requestedContentTypeName, m_requesterDisplayName);
      }
      else {
        // The role is localized through a key built from its lower-cased string form; for example,
        // a role whose toString is Viewer gives requestAccess.notification.site_role.viewer.
        final String
                localizedSiteRole =
                m_localizedStrings.get(
                        "requestAccess.notification.site_role." + m_granter.getSiteRole().toString()
                                .toLowerCase(), m_languageCode);
        return m_localizedStrings.get(
                "requestAccess.notification.move_personal_space_insufficient", m_languageCode,
                localizedSiteRole, m_requesterDisplayName);
      }

    }
    else {
      // Names the type and name of the item that holds the permissions.
      return m_localizedStrings
              .get("requestAccess.notification.reason", m_languageCode, m_contentHoldingPermissionsTypeName,
                      m_contentHoldingPermissionsName);
    }
  }

  private String getEditPermissionsClass() {
    return m_contentHoldingPermissions.getAuthorizableType() == AuthorizableType.PersonalSpace ?
            HIDE_EDIT_PERMISSIONS :
            DISPLAY_EDIT_PERMISSIONS;
  }

  /**
   * A view whose permissions are held by its workbook gets a dedicated message that names only the
   * requester. Every other non-personal-space pair also names both content types.
   */
  private String getEditPermissions() {
    if(m_contentHoldingPermissions.getAuthorizableType() == AuthorizableType.PersonalSpace) {
      return null;
    }
    else if(m_requestedContent.getAuthorizableType() == AuthorizableType.View
            && m_contentHoldingPermissions.getAuthorizableType() == AuthorizableType.Workbook) {
      return m_localizedStrings
              .get("requestAccess.notification.edit_view_permissions", m_languageCode,
                      m_requesterDisplayName);
    }
    else {
      return m_localizedStrings
              .get("requestAccess.notification.edit_permissions", m_languageCode,
                      m_requesterDisplayName, m_requestedContentTypeName,
                      m_contentHoldingPermissionsTypeName);
    }
  }

  /**
   * Same message key in both branches; only the type name filled in changes.
   */
  private String getPrompt() {
    if(m_contentHoldingPermissions.getAuthorizableType() == AuthorizableType.PersonalSpace) {
      return m_localizedStrings
              .get("requestAccess.notification.prompt", m_languageCode, m_requestedContentTypeName);
    }
    else {
      return m_localizedStrings
              .get("requestAccess.notification.prompt", m_languageCode,
                      m_contentHoldingPermissionsTypeName);
    }
  }

  /**
   * The requester's email is passed twice, as two separate format arguments.
   */
  private String getEmail() {
    return m_localizedStrings
            .get("requestAccess.notification.email", m_languageCode, m_requesterDisplayName,
                    m_requesterEmail, m_requesterEmail);
  }

  private String getNeedHelp() {
    return m_localizedStrings.get("requestAccess.notification.footer.need_help", m_languageCode);
  }

  private String getCopyright() {
    return m_localizedStrings.get("requestAccess.notification.footer.copyright", m_languageCode);
  }

  private String getPrivacyPolicy() {
    return m_localizedStrings.get("requestAccess.notification.footer.privacy", m_languageCode);
  }

  /**
   * Returns the URL to link to from the request access notification. When the permissions are held
   * by a personal space, the URL of the requested content is returned instead.
   */
  private String getContentUrlForRequestAccess(IAuthorizable contentHoldingPermission) {
    // A type not handled by the switch below leaves this empty string as the result.
    String url = "";
    // Base URL prefix from configuration; every case below joins it with the site's URL namespace.
    String vizportalUrlPrefix = m_app
            .getString("svcmonitor.notification.smtp.canonical_url");
    // The site is the authenticated user's current site, which supplies the namespace for the
    // link.
    ISite site = m_siteService.getSite(m_authUser, m_authUser.getSiteId());

    IAuthorizable
            authorizableToLinkTo =
            contentHoldingPermission.getAuthorizableType()
                    == AuthorizableType.PersonalSpace ?
                    m_requestedContent :
                    contentHoldingPermission;

    switch(authorizableToLinkTo.getAuthorizableType()) {
      case Workbook:
        url = UrlHelper
                .getWorkbookViewsUrl(vizportalUrlPrefix, site.getUrlNamespace(),
                        authorizableToLinkTo.getId());
        break;
      case Project:
        url = UrlHelper
                .getProjectUrl(vizportalUrlPrefix, site.getUrlNamespace(),
                        authorizableToLinkTo.getId());
        break;
      case Flow:
        url = UrlHelper
                .getFlowUrl(vizportalUrlPrefix, site.getUrlNamespace(),
                        authorizableToLinkTo.getId());
        break;
      case Datasource:
        // A datasource link uses the unified data connection id looked up from the published
        // datasource id, not the authorizable's own id.
        int
                unifiedDataConnectionId =
                m_dataConnectionService
                        .getUnifiedDataConnectionIdFromPublishedDatasourceId(
                                authorizableToLinkTo.getId());
        url = UrlHelper
                .getDatasourceUrl(vizportalUrlPrefix, site.getUrlNamespace(),
                        unifiedDataConnectionId);
        break;
      case Metric:
        url = UrlHelper
                .getMetricUrl(vizportalUrlPrefix, site.getUrlNamespace(),
                        authorizableToLinkTo.getId());
        break;
      case View:
        // A view link needs the view's name plus its workbook's repository URL. The view is loaded
        // to find its workbook id, and then the workbook is loaded for that URL.
        IView view = m_workbookService.getView(m_authUser, authorizableToLinkTo.getId());
        url = UrlHelper.getViewUrl(vizportalUrlPrefix, site.getUrlNamespace(),
                authorizableToLinkTo.getName(), m_workbookService
                        .getWorkbook(m_authUser, view.getWorkbookId()).getRepositoryUrl());
        break;
      case Collection:
        // Collections are addressed by LUID rather than by numeric id.
        url = UrlHelper
                .getCollectionUrl(vizportalUrlPrefix, site.getUrlNamespace(),
                        authorizableToLinkTo.getAuthorizableLuid());
        break;
      case PublishedConnection:
        url = UrlHelper
                .getPublishedConnectionUrl(vizportalUrlPrefix, site.getUrlNamespace(),
                        authorizableToLinkTo.getId());
        break;
    }
    return url;
  }

}
