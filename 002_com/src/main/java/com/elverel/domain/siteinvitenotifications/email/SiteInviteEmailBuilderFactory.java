/*
 * Spring component that assembles a SiteInviteEmailBuilder for a single invite. createBuilder
 * resolves the sender and recipient addresses. It fetches recommendations only when the feature
 * flag and the site and server settings allow it. It then builds a SiteInviteEmailTemplate whose
 * localized text uses the inviter's language, not the invited user's. One
 * NotificationToEmailMapper, created in the constructor, is shared by every builder this factory
 * returns.
 */
package com.elverel.domain.siteinvitenotifications.email;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.site.ISite;
import com.elverel.domain.siteinvitenotifications.ISiteInviteEmailBuilder;
import com.elverel.domain.siteinvitenotifications.ISiteInviteEmailBuilderFactory;
import com.elverel.domain.siteinvitenotifications.emailAttributes.EmailSenderAddress;
import com.elverel.domain.siteinvitenotifications.emailAttributes.InviterName;
import com.elverel.domain.siteinvitenotifications.emailAttributes.SiteInviteUrl;
import com.elverel.domain.siteinvitenotifications.recommendationsClient.RecommendationDataForEmail;
import com.elverel.domain.siteinvitenotifications.recommendationsClient.RecommendationsDataModelGenerator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SiteInviteEmailBuilderFactory implements ISiteInviteEmailBuilderFactory {
    private final Logger m_logger = LoggerFactory.getLogger(ISiteInviteEmailBuilderFactory.class);
    private final IAppConfig m_app;
    private final ILocalizedStrings m_localizedStrings;
    private final IUserService m_userService;
    private final SiteInviteUrl m_urlGenerator;
    private final NotificationToEmailMapper m_toEmailMapper;
    private final IFeatureActivationService m_featureActivationService;
    private final RecommendationsDataModelGenerator m_recommendationsDataModelGenerator;

    @Autowired
    public SiteInviteEmailBuilderFactory(
        IAppConfig app,
        ILocalizedStrings localizedStrings,
        IUserService userService,
        SiteInviteUrl urlGenerator,
        IEmailWriterFactory emailWriterFactory,
        IFeatureActivationService featureActivationService,
        RecommendationsDataModelGenerator recommendationsDataModelGenerator)
    {
        m_app = app;
        m_localizedStrings = localizedStrings;
        m_userService = userService;
        m_urlGenerator = urlGenerator;
        // The mapper is created here rather than injected, since its constructor is
        // package-private, and every returned builder reuses this one instance.
        m_toEmailMapper = new NotificationToEmailMapper(app, emailWriterFactory);
        m_featureActivationService = featureActivationService;
        m_recommendationsDataModelGenerator = recommendationsDataModelGenerator;
    }

    @Override
    public ISiteInviteEmailBuilder createBuilder(ISite site, IUser invitedUser, IAuthenticatedUser inviter) {
        // The sender is resolved from the site once, here; the builder keeps it only as a plain
        // string.
        String senderEmail  = EmailSenderAddress.getSenderEmail(site, m_app);
        String recipientEmail = invitedUser.getEmail();

        // Assigned in both branches, so the template always receives a non-null recommendations
        // object.
        final RecommendationDataForEmail recommendations;
        // Recommendations need both the feature flag and the site/server settings
        if (m_featureActivationService.isFeatureActive("RecommendationsOnSiteInviteEmail", site.getLuid()) && isVizRecommendationsEnabledSiteAndServer(site)) {
            // Header and button labels use the inviter's language, the same language the template
            // uses for the rest of the email.
            LanguageCode inviterLanguageCode = getInviterLanguageSetting(inviter);
            recommendations = m_recommendationsDataModelGenerator.getRecommendations(
                invitedUser,
                m_localizedStrings.get("siteInvite.basicEmail.recommendations.header",  inviterLanguageCode),
                m_localizedStrings.get("siteInvite.basicEmail.recommendations.button", inviterLanguageCode),
                m_urlGenerator.getRecommendationsSpaceUrl(site));
        } else {
            // Fallback with empty HTML and no thumbnails, so the template's recommendations slot
            // gets "" and the email carries no image attachments.
            recommendations = new RecommendationDataForEmail("", new ArrayList<>());
            m_logger.info("RecommendationsOnSiteInviteEmail is disabled so skipping getting recommendations for email");
        }

        SiteInviteEmailTemplate notificationTemplate =
            createNotificationTemplate(site, inviter, recommendations);



        return new SiteInviteEmailBuilder(
            senderEmail,
            recipientEmail,
            notificationTemplate,
            m_toEmailMapper);
    }

    private SiteInviteEmailTemplate createNotificationTemplate(
            ISite site,
            IAuthenticatedUser inviter,
            RecommendationDataForEmail recommendations)
    {
        String siteName = site.getName();
        String siteUrl = m_urlGenerator.getEmailUrl(site);
        String inviterName = InviterName.get(inviter);
        // The language is looked up again here rather than passed in; each lookup goes through the
        // user service.
        LanguageCode inviterLanguageCode = getInviterLanguageSetting(inviter);
        return new SiteInviteEmailTemplate(
                m_localizedStrings,
                inviterName,
                siteName,
                siteUrl,
                inviterLanguageCode,
                recommendations);
    }

    private LanguageCode getInviterLanguageSetting(IAuthenticatedUser inviter) {
        // Goes from the inviter to its user, then to the system user, to get the id the user
        // service is keyed by; the returned string is wrapped in a LanguageCode unchanged.
        SystemUserId systemUserId = inviter.getUser().getSystemUser().getSystemUserId();
        String languageCodeAsString = m_userService.getLanguageForSystemUser(systemUserId);
        return new LanguageCode(languageCodeAsString);
    }
    
    private boolean isVizRecommendationsEnabledSiteAndServer(ISite site) {
        // All three must be true: the global recommendations switch, the viz-recommendations
        // switch, and the site's own setting; evaluation stops at the first false.
        return m_app.getBool("recommendations.enabled") && m_app.getBool("recommendations.vizrecs.enabled") && site.isVizRecommendationsEnabled();
    }
}
