/*
 * Builds the maps of named values that notification templates are rendered against.
 * getSharedTemplateContext gathers values that do not depend on the recipient: the notification
 * itself, its flattened content, the resolved subject, the site's name, footer and URL, and sender
 * details when a sender is present. getTemplateContext gathers per-recipient values: localized
 * strings bound to the recipient's language, a date formatter, static localized content, recipient
 * details and a user-settings link. Users are looked up on behalf of the authenticated service
 * process user. Built-in values use keys starting with an underscore, and content fields keep the
 * keys the notification gives them.
 */
package com.elverel.domain.usernotifications.templates;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.models.UserNotificationContent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
/**
 * Prepares data for notification template processing.
 */
public class TemplateContextProvider {
    /**
     * Source of the canonical URL that prefixes both the site link and the user-settings link.
     */
    private final IAppConfig m_app;
    private final ILocalizedStrings m_localizedStrings;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    /**
     * Resolves entity references against a site id into objects the templates can read.
     */
    private final DomainObjectLookup m_domainObjectLookup;


    @Autowired
    TemplateContextProvider(final IAppConfig app,
                            final ILocalizedStrings localizedStrings,
                            final IUserService userService,
                            final ISiteService siteService,
                            final IAuthorizationService authorizationService,
                            final DomainObjectLookup domainObjectLookup) {
        m_app = app;
        m_localizedStrings = localizedStrings;
        m_userService = userService;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_domainObjectLookup = domainObjectLookup;
    }

    /**
     * No recipient is involved here, so every value comes from the notification, its target site
     * or its sender. Content is nested under "_content", so content keys cannot overwrite the site
     * or sender keys merged below.
     */
    public Map<String, Object> getSharedTemplateContext(final UserNotification notification) {
        Map<String, Object> result = new HashMap<>();
        result.put("_notification", notification);

        result.put("_content", getContent(notification));
        // The subject reference is resolved against the notification's target site, like the
        // entity fields in the content.
        result.put("_subject", m_domainObjectLookup.get(notification.getTargetSiteId(), notification.getSubject()));

        result.putAll(getSiteContext(notification));
        // With no sender this adds nothing, so templates then see no "_sender" keys at all.
        result.putAll(getSenderInfo(notification));

        return result;
    }

    public Map<String, Object> getTemplateContext(final int recipientUserId, final UserNotification notification) {
        Map<String, Object> result = new HashMap<>();

        // The same lookup is repeated inside getUserInfo below, so the recipient is fetched twice
        // per call.
        IUser recipient = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(
            m_authorizationService.getAuthenticatedServiceProcessUser(), recipientUserId));
        // The language comes from the recipient's system user, so the bound strings and the static
        // content below are all in the recipient's language.
        final String language = m_userService.getLanguageForSystemUser(recipient.getSystemUser().getSystemUserId());

        BoundLocalizedStrings boundLocalizedStrings = new BoundLocalizedStrings(m_localizedStrings, new LanguageCode(language));
        result.put("_localizedStrings", boundLocalizedStrings);

        DateFormatter dateFormatter = new DateFormatter(m_userService, recipient);
        result.put("_dateFormatter", dateFormatter);

        // The static content reuses the bound strings, so its text matches the recipient's
        // language.
        result.putAll(getStaticContent(boundLocalizedStrings));

        String recipientPrefix = "_recipient";
        // With this prefix the keys are "_recipientUser", "_recipientFriendlyName",
        // "_recipientUserName" and "_recipientEmail".
        result.putAll(getUserInfo(recipientUserId, recipientPrefix));

        ISite site = m_siteService.getSite(notification.getTargetSiteId());
        String fullyQualifiedName = m_userService.getFullyQualifiedName(recipientUserId);
        // The key becomes "_recipientUserSettingUrl".
        result.put(recipientPrefix + "UserSettingUrl", getUserSettingUrl(site, fullyQualifiedName));

        return result;
    }

    /**
     * Adds four entries named from the prefix. For example, "_sender" gives "_senderUser",
     * "_senderFriendlyName", "_senderUserName" and "_senderEmail".
     */
    Map<String, Object> getUserInfo(final int userId, final String keyPrefix) {
        Map<String, Object> result = new HashMap<>();
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(
            m_authorizationService.getAuthenticatedServiceProcessUser(), userId));
        result.put(keyPrefix + "User", user);
        result.put(keyPrefix + "FriendlyName", user.getSystemUser().getFriendlyName());
        result.put(keyPrefix + "UserName", user.getSystemUser().getName());
        result.put(keyPrefix + "Email", user.getEmail());
        return result;
    }

    /**
     * Joins the canonical URL prefix, the site's URL namespace and the user's fully qualified name
     * through UrlHelper.
     */
    private String getUserSettingUrl(ISite site, String fullyQualifiedName) {
        return UrlHelper.getUserSettingUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), fullyQualifiedName);
    }

    private String getVizportalUrlPrefix() {
        return m_app.getString("svcmonitor.notification.smtp.canonical_url");
    }

    /**
     * Keeps only content keys flagged as static that have a non-empty localized string key. Each
     * placeholder name maps to its singular localized text. Collectors.toMap throws
     * IllegalStateException if two kept keys share a placeholder name.
     */
    private Map<String, Object> getStaticContent(BoundLocalizedStrings boundLocalizedStrings) {
        return Arrays.stream(NotificationTemplate.ContentKey.values())
                     .filter(NotificationTemplate.ContentKey::isStaticContent)
                     .filter(ck -> !ck.getLocalizedStringKey().isEmpty())
                     .collect(Collectors.toMap(
               ck -> ck.getPlaceholderName(),
               ck -> boundLocalizedStrings.getSingular(ck.getLocalizedStringKey())));
    }

    /**
     * Merges the typed field maps into one map in the order shown. Because putAll overwrites, a
     * name present in two maps keeps the later value. For example, a name in both the int fields
     * and the string fields ends up with the string value. Entity fields and lists are added last,
     * so they win over any scalar with the same name.
     */
    Map<String, Object> getContent(final UserNotification notification) {
        int siteId = notification.getTargetSiteId();
        UserNotificationContent content = notification.getContent();
        Map<String, Object> result = new HashMap<>();

        result.putAll(content.getBooleanFields());
        result.putAll(content.getDoubleFields());
        result.putAll(content.getDoubleLists());
        result.putAll(content.getIntFields());
        result.putAll(content.getIntLists());
        result.putAll(content.getLongFields());
        result.putAll(content.getLongLists());
        result.putAll(content.getStringFields());
        result.putAll(content.getStringLists());
        result.putAll(content.getInstantFields());

        // Each entity reference is resolved against the notification's target site before
        // templates see it.
        for (Map.Entry<String, TableauEntity> entityEntry : content.getTableauEntityFields().entrySet()) {
            result.put(entityEntry.getKey(), m_domainObjectLookup.get(siteId, entityEntry.getValue()));
        }

        // Lists are resolved element by element and keep their original order.
        for (Map.Entry<String, List<TableauEntity>> entityEntry : content.getTableauEntityLists().entrySet()) {
            result.put(entityEntry.getKey(),
                entityEntry.getValue().stream()
                    .map(entity -> m_domainObjectLookup.get(siteId, entity))
                    .collect(Collectors.toList()));
        }

        return result;
    }

    Map<String, Object> getSiteContext(final UserNotification notification) {
        ISite site = m_siteService.getSite(notification.getTargetSiteId());

        Map<String, Object> result = new HashMap<>();
        result.put("_siteName", site.getName());
        result.put("_siteEmailFooter", site.getCustomEmailFooter());
        // Uses the same canonical URL configuration key as getVizportalUrlPrefix.
        result.put("_siteUrl", UrlHelper.getSiteUrl(
            m_app.getString("svcmonitor.notification.smtp.canonical_url"),
            site.getUrlNamespace()));

        return result;
    }

    /**
     * The cast to raw Map makes the Optional hold a raw type, and returning it as Map<String,
     * Object> is the unchecked conversion the annotation silences.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> getSenderInfo(final UserNotification notification) {
        // An absent sender id yields a new, empty, mutable map.
        return notification
            .getSenderUserId()
            .map(userId -> (Map) getUserInfo(userId, "_sender"))
            .orElse(new HashMap<>());
    }
}
