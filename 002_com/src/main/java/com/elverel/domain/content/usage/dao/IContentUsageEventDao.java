/*
 * Declares the data-access contract for content usage records, built on the shared base DAO for
 * ContentUsageEvent; records are addressed by content id and content type, and single-entry
 * removal also takes the operation type.
 */
package com.elverel.domain.content.usage.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usage.entity.ContentUsageEvent;

import java.util.Date;

public interface IContentUsageEventDao extends IBaseDao<ContentUsageEvent>
{
    boolean addOrUpdateEntry(final int contentId, final ContentType contentType, final int siteId, final String operationType, final Date lastRecordedAt);
    ContentUsageEvent getLatestUsage(final int contentId, final ContentType contentType);
    int removeEntries(final int contentId, final ContentType contentType);
    boolean removeEntry(final int contentId, final ContentType contentType, final String operationType);
    void addInactivityFlagForRecordedContent(int days);
    void reapOrphanedEntries();
}
