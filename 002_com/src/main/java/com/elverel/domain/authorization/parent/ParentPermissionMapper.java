/*
 * Routes parent-permission lookups to one IContentParentPermissionMapper per authorizable type.
 * The constructor registers every injected mapper under the type it reports.
 * mapToParentPermissions then hands the ids to the matching mapper. For types with no mapper, it
 * maps each id to itself.
 */
package com.elverel.domain.authorization.parent;

import com.elverel.domain.authorization.AuthorizableType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ParentPermissionMapper {

    private final Logger m_logger = LoggerFactory.getLogger(ParentPermissionMapper.class);
    /**
     * Filled only in the constructor and only read afterwards.
     */
    private final Map<AuthorizableType, IContentParentPermissionMapper> m_contentParentPermissionMap = new HashMap<>();

    @Autowired
    public ParentPermissionMapper(List<IContentParentPermissionMapper> contentParentPermissionMappers) {

        for(IContentParentPermissionMapper contentParentPermissionMapper: contentParentPermissionMappers) {
            m_logger.info("Registering Authorizable Type Permission Mapper {}", contentParentPermissionMapper.getAuthorizableType());
            // If two mappers report the same type, the later one in the injected list replaces the
            // earlier one.
            m_contentParentPermissionMap.put(contentParentPermissionMapper.getAuthorizableType(), contentParentPermissionMapper);
        }
    }

    public Map<Integer, PermissionSource> mapToParentPermissions(AuthorizableType authorizableType, Collection<Integer> contentIds) {
        IContentParentPermissionMapper permissionMapper = m_contentParentPermissionMap.get(authorizableType);

        if (permissionMapper != null) {
            Map<Integer, PermissionSource> contentParentPermissionMap = permissionMapper.mapToParentPermissions(contentIds);
            m_logger.debug("Mapped permissions from {} {} to {}", authorizableType, contentIds, contentParentPermissionMap);
            return contentParentPermissionMap;
        }

        // Fallback: each id maps to (requested type, same id). Collectors.toMap throws
        // IllegalStateException if the collection holds the same id twice, whereas the shown
        // mappers put ids in a set first.
        return contentIds.stream()
                         .collect(Collectors.toMap(contentId -> contentId, contentId -> new PermissionSource(authorizableType, contentId)));
    }
}
