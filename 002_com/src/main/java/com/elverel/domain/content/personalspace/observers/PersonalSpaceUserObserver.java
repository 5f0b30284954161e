/*
 * Reacts to user change notifications by creating or deleting the changed user's personal space,
 * but only on sites where the PersonalSpace feature is active. notify resolves the site through
 * getSiteId, picks which user state to act on from the change type, logs it, and hands the work to
 * the cross-site query handler as a lambda that runs provisionOrDeprovisionPersonalSpace. That
 * method builds the protobuf actor for the personal space service. It deletes on DELETE, and
 * otherwise creates or deletes depending on whether the calling user holds the personal_space
 * capability for the target user.
 */
package com.elverel.domain.content.personalspace.observers;

import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.IPersonalSpaceService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.service.observers.IUserChangeMetadata;
import com.elverel.domain.user.service.observers.IUserChangesObserver;
import com.elverel.domain.user.service.observers.UserChangeTypes;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PersonalSpaceUserObserver implements IUserChangesObserver
{
    private final Logger m_logger = LoggerFactory.getLogger(PersonalSpaceUserObserver.class);
    private final IPersonalSpaceService m_personalSpaceService;
    private final ISiteService m_siteService;
    private final IFeatureActivationService m_featureActivationService;
    private final IAuthorizationService m_authorizationService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public PersonalSpaceUserObserver(final IPersonalSpaceService personalSpaceService,
                                     final ISiteService siteService,
                                     final IFeatureActivationService featureActivationService,
                                     final IAuthorizationService authorizationService,
                                     final ICrossSiteQueryHandler singleSiteQueryHandler
    )
    {
        this.m_personalSpaceService = personalSpaceService;
        this.m_siteService = siteService;
        this.m_featureActivationService = featureActivationService;
        this.m_authorizationService = authorizationService;
        this.m_crossSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public void notify(final IUserChangeMetadata metadata)
    {
        // getSiteId runs before the feature check, so its reads of the actor and user states
        // happen for every notification, including on sites where the feature is off.
        ISite site = m_siteService.getSite(getSiteId(metadata));
        if (!m_featureActivationService.isFeatureActive("PersonalSpace", site.getId()))
        {
            return;
        }

        // DELETE and CREATE each read one user state; every other change type, such as UPDATE,
        // reads both the old and the new state and acts on the new one.
        switch (metadata.getActionType())
        {
            case DELETE:
                // Deletion acts on the old state, which must be present for DELETE.
                IUser deletedUser = metadata.getOldUserState().get();
                m_logger.info("Deleting Personal Space for user with luid {} as the user is deleted by user {}",
                              deletedUser.getLuid(), getActor(metadata));
                // The work runs inside makeCrossSiteQuery with a reason string; the lambda
                // captures the user, metadata and site resolved above.
                m_crossSiteQueryHandler.makeCrossSiteQuery("May have to get user across site during site creation",
                                                           () -> provisionOrDeprovisionPersonalSpace(deletedUser, metadata, site));
                break;
            case CREATE:
                // Creation acts on the new state, which must be present for CREATE.
                IUser targetUser = metadata.getNewUserState().get();
                m_logger.info("Creating Personal Space for user with luid {} due to user creation on behalf of user {}.",
                              targetUser.getLuid(), getActor(metadata));
                m_crossSiteQueryHandler.makeCrossSiteQuery("May have to get user across site during site creation",
                                                           () -> provisionOrDeprovisionPersonalSpace(targetUser, metadata, site));
                break;
            default:
                // Both states must be present here; the old one is read only for the site role
                // shown in the log message.
                IUser oldUser = metadata.getOldUserState().get();
                IUser newUser = metadata.getNewUserState().get();
                m_logger.info("Creating Personal Space for user with luid {} due to upgrade " +
                              "from site role {} to site role {} on behalf of user {}.",
                              newUser.getLuid(), oldUser.getSiteRole(), newUser.getSiteRole(), getActor(metadata));
                m_crossSiteQueryHandler.makeCrossSiteQuery("May have to get user across site during site creation",
                                                           () -> provisionOrDeprovisionPersonalSpace(newUser, metadata, site));

        }
    }

    /**
     * The actor pairs the site's luid with the target user's luid when the change came from a
     * service process user, and with the caller's own luid otherwise. Outcome by change type:
     * DELETE always deletes. Otherwise the space is created when the capability is held; without
     * it only UPDATE deletes, so a CREATE lacking the capability does nothing.
     */
    private void provisionOrDeprovisionPersonalSpace(final IUser targetUser, final IUserChangeMetadata metadata, final ISite site)
    {
        IAuthenticatedUser callingUser = metadata.getActor();
        IActor actor;
        if (callingUser.isServiceProcessUser())
        {
            actor = ProtobufActor.newBuilder()
                                 .setSiteLuid(site.getLuid())
                                 .setUserLuid(targetUser.getLuid())
                                 .build();
        }
        else
        {
            actor = ProtobufActor.newBuilder()
                                 .setSiteLuid(site.getLuid())
                                 .setUserLuid(callingUser.getUser().getLuid())
                                 .build();
        }
        // DELETE returns before the capability check, so deletion never depends on the caller's
        // capabilities.
        if (metadata.getActionType() == UserChangeTypes.DELETE)
        {
            // The target luid must be UUID text; UUID.fromString throws IllegalArgumentException
            // otherwise.
            m_personalSpaceService.deletePersonalSpace(actor, UUID.fromString(targetUser.getLuid()));
            return;
        }

        // The capability is checked for the calling user, not the target, against the target's
        // numeric id.
        boolean userHasCapability = m_authorizationService.userHasCapability(callingUser, targetUser.getId(), Cap.personal_space);

        if (userHasCapability)
        {
            m_personalSpaceService.createPersonalSpace(actor, UUID.fromString(targetUser.getLuid()));
        }
        // Only UPDATE deletes on a missing capability; a CREATE without it leaves nothing to
        // remove.
        if (!userHasCapability && metadata.getActionType() == UserChangeTypes.UPDATE)
        {
            m_personalSpaceService.deletePersonalSpace(actor, UUID.fromString(targetUser.getLuid()));
        }

    }

    /**
     * A service process actor with site id 0 takes the site from the old user state on DELETE and
     * from the new user state otherwise, which must then be present.
     */
    private int getSiteId(final IUserChangeMetadata metadata)
    {
        if (metadata.getActor().isServiceProcessUser() && metadata.getActor().getSiteId() == 0)
        {
            if (metadata.getActionType() == UserChangeTypes.DELETE)
            {
                return metadata.getOldUserState().get().getSiteId();
            }
            return metadata.getNewUserState().get().getSiteId();
        }

        // Any other actor's own site id is used, including a service process actor whose site id
        // is nonzero.
        return metadata.getActor().getSiteId();
    }

    /**
     * Label for log messages: a fixed string for service process users instead of a luid,
     * otherwise the acting user's luid.
     */
    private String getActor(final IUserChangeMetadata metadata)
    {
        if (metadata.getActor().isServiceProcessUser())
        {
            return "ServiceProcessUser";
        }

        return metadata.getActor().getUser().getLuid();
    }
}
