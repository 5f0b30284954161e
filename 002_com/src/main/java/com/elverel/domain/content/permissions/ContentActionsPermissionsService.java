/*
 * Routes content-action permission questions to a handler chosen by content type. Spring injects
 * every IContentActionsPermissions bean, and the constructor indexes them by the content type each
 * reports, logging each one. Both query methods look up the handler for the given type and
 * delegate to it. They throw InvalidParameterException when no handler is registered for that
 * type.
 */
package com.elverel.domain.content.permissions;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ContentActionsPermissionsService implements IContentActionsPermissionsService {

    /**
     * Built once in the constructor and only read afterwards, with one handler per content type.
     */
    private Map<ContentType, IContentActionsPermissions> m_map;
    private final Logger m_logger = LoggerFactory.getLogger(ContentActionsPermissionsService.class);

    @Autowired
    public ContentActionsPermissionsService(List<IContentActionsPermissions> list) {
        // The map step only logs each handler and passes it through unchanged. Collectors.toMap
        // throws IllegalStateException if two handlers report the same content type, so a
        // duplicate registration fails at construction.
        m_map = list.stream().map(i -> {
            m_logger.info("Permission helper: " + i.getContentType().toString());
            return i;
        }).collect(Collectors.toMap(h -> h.getContentType(), Function.identity()));
    }

    public boolean isActionEnabled(ContentAction action, ContentType contentType) {
        // Checking the key before calling get separates an unsupported type from a handler lookup,
        // so callers get a parameter error rather than a null dereference.
        if (m_map.containsKey(contentType)) {
            return m_map.get(contentType).isActionEnabled(action);
        } else {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "content type " + contentType.toString() + " is not supported by this feature");
        }
    }

    @Override
    public boolean canPerformAction(ContentAction action, IAuthenticatedUser authenticatedUser, int contentId, ContentType contentType) {
        if (m_map.containsKey(contentType)) {
            return m_map.get(contentType).canPerformAction(action, authenticatedUser, contentId);
        } else {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "content type " + contentType.toString() + " is not supported by this feature");
        }
    }

}
