/*
 * Resolves an email address to an external user for the caller's site. It first looks up an
 * existing account by name through the SSO client; if none exists, it invites the address through
 * the fulfillment client and loads the created account by id. A configuration flag disables the
 * invite path and turns a missing account into an error. The two public methods hand off to each
 * other depending on that flag, and both clients are obtained from the factory once, at
 * construction.
 */
package com.elverel.domain.online.user;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.online.services.IClientFactory;
import com.elverel.domain.online.services.SaaSFulfillmentClient;
import com.elverel.domain.online.services.TableauSSOClient;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IExternalUser;
import com.elverel.domain.user.IExternalUserProvider;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Spring creates the bean on first use rather than at context startup.
 */
@Lazy
@Component
public class OnlineUserProvider implements IExternalUserProvider {

    /**
     * The flag is read through m_app on each call rather than stored in a field.
     */
    private static final String FEDRAMP_USER_MANAGEMENT_CHANGES = "wgserver.fedramp_user_management_changes";
    private final IAppConfig m_app;
    private final TableauSSOClient m_ssoClient;
    private final SaaSFulfillmentClient m_fulfillmentClient;
    private final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final ISiteService m_siteService;

    @Autowired
    public OnlineUserProvider(IAppConfig app,
            IClientFactory clientFactory,
            ISiteSAMLConfigurationService siteSAMLConfigurationService,
            ISiteService siteService) {
        m_app = app;
        // Both clients are fetched once and kept for the provider's lifetime.
        m_ssoClient = clientFactory.tableauSSOClientInstance();
        m_fulfillmentClient = clientFactory.saaSFulfillmentClientInstance();
        m_siteSAMLConfigurationService = siteSAMLConfigurationService;
        m_siteService = siteService;
    }

    public IExternalUser getExternalUser(IAuthenticatedUser authUser, String emailAddress) {
        // Look up the TableauID account for that email address
        AuthUser user = m_ssoClient.lookupUserByName(emailAddress);
        // A non-null hit is returned directly and no invite is sent.
        if (user != null) {
            return new ExternalUser(user);
        }

        // This check must stay ahead of the inviteUser call, because inviteUser, with the flag on,
        // calls back into getExternalUser.
        if (m_app.getBool(FEDRAMP_USER_MANAGEMENT_CHANGES)) {
            throw new InvalidParameterException(
                    UserErrorCode.USER_CANNOT_AUTOCREATE_USER,
                    "No preexisting TableauID account for email: " + emailAddress
            );
        }

        // Account doesn't exist, send out a site invite.
        return inviteUser(authUser, emailAddress);
    }

    /**
     * Create & invite a user in a unified flow.
     *
     * @param authUser
     * @param emailAddress
     *
     * @return {@link IExternalUser} instance.
     */
    @Instrumented("onlineUserProvider.inviteUser")
    public IExternalUser inviteUser(IAuthenticatedUser authUser, String emailAddress) {
        // With the flag on, the request goes to getExternalUser, which either returns an existing
        // account or throws, so no invite is sent.
        if (m_app.getBool(FEDRAMP_USER_MANAGEMENT_CHANGES)) {
            return getExternalUser(authUser, emailAddress);
        }

        ISite site = m_siteService.getSite(authUser);
        // Find inviter, which is the currently logged in user.
        final AuthUser inviter = getInviter(authUser);
        final String siteLoginUrl = getSiteLoginUrl(site.getUrlNamespace());
        // CreationContext rejects nulls, so a null inviter from the SSO lookup, or a null site
        // name or luid, fails here with IllegalArgumentException before any invite is sent.
        final CreationContext creationContext = new CreationContext(inviter, site.getName(), siteLoginUrl, site.getLuid());

        // Invite user
        final SaaSFulfillmentClient.InviteSiteUserResult inviteResult = m_fulfillmentClient.inviteSiteUser(emailAddress, creationContext);
        final IFindOrCreateResult.Status status = inviteResult.getStatus();

        // Only failure statuses reach the switch. Two of them become parameter errors the caller
        // can act on; every other failure becomes an internal server error.
        if (!status.success()) {
            switch(status) {
                case INVALID_USER_NAME:
                    throw new InvalidParameterException(
                            CommonErrorCode.USER_INVALID_EMAIL_ADDRESS,
                            "Invalid email: " + emailAddress
                    );
                case INVALID_INVITER_NAME:
                    throw new InvalidParameterException(
                            CommonErrorCode.SITE_SAML_USER_CANNOT_ADD_TABLEAU_ID_USER,
                            "Site SAML users cannot add TableauID users"
                    );
                default:
                    throw new InternalServerErrorException("Unable to create a user on the remote business system.");
            }
        }

        // Look up the created account.
        final AuthUser createdUser = m_ssoClient.lookupUserById(inviteResult.getUserId());

        // Return the new instance.
        return new ExternalUser(createdUser);
    }

    /**
     * On sites with the DEFAULT auth setting, the inviter's account is fetched from the SSO client
     * by the system user's auth id. Otherwise the inviter is built from session data, and that
     * construction throws if the id, name or friendly name is blank.
     */
    AuthUser getInviter(IAuthenticatedUser authUser) {
        final String authUserId = authUser.getUser().getSystemUser().getAuthUserId();
        if (m_siteSAMLConfigurationService.getUserAuthSetting(authUser) == SiteUserAuthSetting.DEFAULT) {
            // TableauID user.
            return m_ssoClient.lookupUserById(authUserId);
        } else {
            // SAML user
            return new AuthUser(
                    authUserId,
                    authUser.getName(),
                    authUser.getUser().getSystemUser().getFriendlyName(),
                    authUser.getEmail()
            );
        }
    }

    String getSiteLoginUrl(String urlNamespace) {
        final String host = m_app.getString("gateway.public.host");
        return String.format("https://%s/#/site/%s", host, urlNamespace);
    }
}
