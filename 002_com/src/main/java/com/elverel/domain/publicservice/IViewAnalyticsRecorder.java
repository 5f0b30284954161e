package com.elverel.domain.publicservice;

import java.util.Date;

/**
 * Receives view events. The SQS implementation enqueues them, and counts are written later by a
 * background consumer rather than within this call.
 */
public interface IViewAnalyticsRecorder
{
    /**
     * Records view analytics
     * 
     * @param viewId                 ID of the view
     * @param workbookRepositoryUrl  workbookRepositoryUrl
     * @param deviceLayout           Device layout (default, phone, etc)
     * @param viewedAt               Date/time view occurred
     */
    void record(int viewId,
                String workbookRepositoryUrl,
                String deviceLayout,
                Date viewedAt);
}
