/*
 * Read-only view of content moving from one container to another, with the content, acting user,
 * site and change time.
 */
package com.elverel.domain.content.projects.metadata;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

public interface IContentLocationChangeMetadata
{
    IContainerParams getNewContainer();
    IContainerParams getOldContainer();
    ContentParams getContentParams();
    IAuthenticatedUser getAuthenticatedUser();
    int getSiteId();
    Date getChangeDateTime();
}
