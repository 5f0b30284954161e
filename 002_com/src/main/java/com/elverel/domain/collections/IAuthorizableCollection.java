package com.elverel.domain.collections;

import com.elverel.domain.content.IAuthorizable;

/**
 * Marker interface for collection items that can be authorized against.
 */
public interface IAuthorizableCollection extends IAuthorizable {
}
