/*
 * Builds a resource filter for one user and a list of capabilities. System and site admins get a
 * permit-everything filter sized by the site's content count. Other users are first checked
 * against their site role for every capability; if all pass, the site's content IDs are paged
 * through the effective-permission service and the accessible ones are collected into the filter.
 */
package com.elverel.domain.authorization;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component("PrimaryAuthorizationFilterService")
@Primary
@ConditionalOnAppConfiguration(key = "public.enabled", value = "false", matchIfMissing = true)
class AuthorizationFilterService implements IAuthorizationFilterService {
	private final Logger m_logger = LoggerFactory.getLogger(AuthorizationFilterService.class);
	public static final int DEFAULT_PAGE_SIZE = 1_000;

	private final IUserCapabilityService m_userCapabilityService;
	private final EffectivePermissionService m_effectivePermissionService;
	private final IServerContentService m_serverContentService;

	@Autowired
	public AuthorizationFilterService(IUserCapabilityService capabilityService, EffectivePermissionService effectivePermissionService,
			IServerContentService serverContentService) {
		m_userCapabilityService = capabilityService;
		m_effectivePermissionService = effectivePermissionService;
		m_serverContentService = serverContentService;
	}

	@Override
	public IAuthorizationFilter getPermissibleResourcesFilter(IAuthenticatedUser user, AuthorizableType authorizableType, List<Cap> capabilities) {
		if (capabilities == null || capabilities.isEmpty())
			throw new IllegalArgumentException("capabilities must not be null or empty");

		// System and site admins skip both the role check and the per-item permission check, and
		// fall through to the permit-everything branch below.
		if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
			// Check if the user's site role allows each requested capability
			for (Cap capability : capabilities) {
				// A single capability that the site role disallows is enough to return a filter
				// that permits nothing, without querying any content.
				if (!m_userCapabilityService.userSiteRoleAllowsCapability(user, capability)) {
					return new PermitNothingAuthorizationFilter();
				}
			}
			return getAuthorizationFilter(user, authorizableType, capabilities);
		}

		ContentType contentType = AuthorizationHelper.getContentType(authorizableType);
		// The count is only used to size the filter; no content IDs are loaded for admins.
		int size = m_serverContentService.getCountBySiteId(contentType, user.getSiteId());
		return new PermitEverythingAuthorizationFilter(size);
	}

	private IAuthorizationFilter getAuthorizationFilter(IAuthenticatedUser actor, AuthorizableType authorizableType, List<Cap> capabilities) {
		ContentType contentType = AuthorizationHelper.getContentType(authorizableType);
		// Content IDs are fetched in pages of DEFAULT_PAGE_SIZE, with the lambda receiving a start
		// ID and a page size for each request.
		Iterable<List<Integer>> siteContentIterable = DomainIterableUtil.newPageIterable(
				DEFAULT_PAGE_SIZE,
				(startId, size) -> {
					return m_serverContentService.findIdsBySitePaged(contentType, actor.getSiteId(), startId, size);
				},
				Function.identity());

		Set<Integer> permissibleIds = new HashSet<>();
		// Each page is checked on its own against all requested capabilities, so each permission
		// call gets at most one page of IDs, and the accessible IDs are accumulated across pages.
		for (List<Integer> pageOfIds : siteContentIterable) {
			Set<Integer> accessibleItems = m_effectivePermissionService.filterResourceIdsByCapForUser(actor, actor.getUserId(), authorizableType,
					pageOfIds, capabilities);

			permissibleIds.addAll(accessibleItems);
		}
		// The filter keeps this set, so a later merge narrows it in place.
		return new AuthorizationFilter(permissibleIds);
	}
}
