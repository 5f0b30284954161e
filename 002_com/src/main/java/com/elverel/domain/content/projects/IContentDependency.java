/*
 * For a user and one content item's params, returns the params of related dependent content.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IContentDependency {
    List<ContentParams> getDependentContentParams(IAuthenticatedUser user, ContentParams contentParams);
}
