/*
 * Returns the content params found as dependencies of the given item, evaluated for that user.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IContentDependencyIdentifier {
    List<ContentParams> findDependencies(IAuthenticatedUser user, ContentParams contentParams);
}
