/*
 * Declares getter-only access to a collection's luid, name, description, timestamps, favorite
 * flag, visibility and item counts, adding project-scoped content and container behavior through
 * the interfaces it extends.
 */
package com.elverel.domain.collections;

import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.IContentItemWithProjectId;

import java.util.Date;

/**
 * Interface representing a Collection
 */
public interface ICollection extends IContentItemWithProjectId, IContainerItem {

    String getLuid();

    String getName();

    Date getCreatedAt();

    String getDescription();

    Date getUpdatedAt();

    Boolean isFavorite();

    String getVisibility();

    Long getTotalItemCount();

    Long getPermissionedItemCount();
}
