/*
 * Implements the authorizable DAO for personal spaces by querying the personal-space service and
 * turning each returned container into a PersonalSpaceAuthorizable. Lookups scoped to a site first
 * resolve the site, then call the service with an actor that carries the site's luid and user id
 * 0; findByIds uses an actor with user id 0 and no site luid. Each container then goes through
 * buildPersonalSpace, which does a further site lookup and owner lookup for every result.
 */
package com.elverel.domain.content.personalspace.jpa;

import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.containerservice.IPersonalSpaceService;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.personalspace.IPersonalSpaceAuthorizable;
import com.elverel.domain.content.personalspace.dao.IPersonalSpaceAuthorizableDao;
import com.elverel.domain.content.personalspace.entity.PersonalSpaceAuthorizable;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonalSpaceAuthorizableDao implements IPersonalSpaceAuthorizableDao {

    private final IAuthorizationService m_authorizationService;
    private final IPersonalSpaceService m_personalSpaceService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;

    @Autowired
    public PersonalSpaceAuthorizableDao(IAuthorizationService authorizationService, IPersonalSpaceService personalSpaceService, ISiteService siteService, IUserService userService) {
        m_authorizationService = authorizationService;
        m_personalSpaceService = personalSpaceService;
        m_siteService = siteService;
        m_userService = userService;
    }

    public Class<IPersonalSpaceAuthorizable> getEntityClass() {
        return IPersonalSpaceAuthorizable.class;
    }

    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.PersonalSpace;
    }

    /**
     * Returns the ids of only the spaces the service finds, so requested ids it does not find are
     * dropped. Every container is still fully built, including its owner lookup, even though only
     * the id is kept.
     */
    public List<Integer> getExistingResourceIds(int siteId, Collection<Integer> ids) {
        ISite site = m_siteService.getSite(siteId);
        // The actor uses user id 0 and this site's luid, so the service query is scoped to the
        // site.
        IActor actor = ProtobufActor.newBuilder().setSiteLuid(site.getLuid()).setUserId(0).build();

        List<IPersonalSpaceAuthorizable> personalSpaces = m_personalSpaceService.getPersonalSpacesByIds(actor,ids).stream()
                .map(this::buildPersonalSpace)
                .collect(Collectors.toList());

        return personalSpaces.stream().map(IAuthorizable::getId).collect(Collectors.toList());
    }

    /**
     * Works like getExistingResourceIds but matches on luids; luids with no space produce no entry
     * in the result.
     */
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        ISite site = m_siteService.getSite(siteId);
        IActor actor = ProtobufActor.newBuilder().setSiteLuid(site.getLuid()).setUserId(0).build();

        List<IPersonalSpaceAuthorizable> personalSpaces = m_personalSpaceService.getPersonalSpacesByLuids(actor, luids).stream()
                .map(this::buildPersonalSpace)
                .collect(Collectors.toList());

        return personalSpaces.stream().map(IAuthorizable::getId).collect(Collectors.toList());
    }

    @Override
    public IPersonalSpaceAuthorizable findByLuid(int siteId, String luid) {
        final ISite site = m_siteService.getSite(siteId);
        final IActor actor = ProtobufActor.newBuilder().setSiteLuid(site.getLuid()).setUserId(0).build();
        // UUID.fromString throws IllegalArgumentException on a malformed luid before the service
        // is called.
        final List<IPersonalSpaceAuthorizable> personalSpaces = m_personalSpaceService.getPersonalSpacesByLuids(actor, Arrays.asList(UUID.fromString(luid))).stream()
                .map(this::buildPersonalSpace)
                .collect(Collectors.toList());

        // Returns null when the service finds nothing; if several match, only the first is kept.
        return personalSpaces.stream().findFirst().orElse(null);
    }

    @Override
    public IPersonalSpaceAuthorizable findBySiteIdAndId(int siteId, int id) {
        final ISite site = m_siteService.getSite(siteId);
        final IActor actor = ProtobufActor.newBuilder().setSiteLuid(site.getLuid()).setUserId(0).build();
        // The single int is autoboxed into a one-element List<Integer> for the bulk service call.
        final List<IPersonalSpaceAuthorizable> personalSpaces = m_personalSpaceService.getPersonalSpacesByIds(actor, Arrays.asList(id)).stream()
                .map(this::buildPersonalSpace)
                .collect(Collectors.toList());

        return personalSpaces.stream().findFirst().orElse(null);
    }

    public List<IPersonalSpaceAuthorizable> findByIds(Collection<Integer> ids) {
        // No site luid is set, so the lookup is not restricted to a site.
        IActor actor = ProtobufActor.newBuilder().setUserId(0).build();
        List<IPersonalSpaceAuthorizable> personalSpaces = m_personalSpaceService.getPersonalSpacesByIds(actor,ids).stream()
                .map(this::buildPersonalSpace)
                .collect(Collectors.toList());

        return  personalSpaces;
    }

    /**
     * Throws if the site or owner cannot be resolved, which fails the whole stream in every
     * caller.
     */
    private IPersonalSpaceAuthorizable buildPersonalSpace(IContainer container) {
        // The site is resolved from the container's own site luid, not from the siteId the caller
        // passed.
        final ISite site = m_siteService.getSiteByLuid(container.getSiteLuid().toString());
        // The owner is fetched as the site's authenticated service-process user, so visibility is
        // judged for that process user, not for the caller.
        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForLuid(
                m_authorizationService.getAuthenticatedServiceProcessUser(site.getId()), container.getOwnerLuid().toString()));
        // Stores the owner's numeric id and the numeric id of the container's site, both resolved
        // above.
        return new PersonalSpaceAuthorizable(container, owner.getId(), site.getId());
    }
}
