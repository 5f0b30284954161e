/*
 * Declares version upkeep for a site's datasources: removing versions beyond a given limit and
 * listing stored version content keys for a content type.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IDatasourceVersionService
{
    void deleteExcessVersionsFromDatasources(IAuthenticatedUser authUser, int siteId, int versionLimit);

    List<String> getAllVersionContentKeysBySiteAndType(int siteId, String contentType);
}
