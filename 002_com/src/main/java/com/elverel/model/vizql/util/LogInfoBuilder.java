/*
 * Builds logging info for a named activity, adding a vizql session's id, authenticated user,
 * workbook name and workbook id in one call; the methods return this builder so calls can be
 * chained.
 */
package com.elverel.model.vizql.util;

import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.util.LogInfoBuilderBase;

public final class LogInfoBuilder extends LogInfoBuilderBase<LogInfoBuilder>
{
	private LogInfoBuilder(String activityName) {
		super(activityName);
	}

	public static LogInfoBuilder newBuilder(String activityName) {
        return new LogInfoBuilder(activityName);
    }

	public LogInfoBuilder add(IImmutableVizqlSession vizqlSession)
	{
		if (vizqlSession != null) {
			add(vizqlSession.getSessionId());
			add(vizqlSession.getAuthenticatedUser());
			add("workbook_name", vizqlSession.getWorkbookName());
			add("workbook_id", vizqlSession.getWorkbookId());
		}
		else {
			// The cast picks the session-id overload of add, so a null session still adds a
			// session id entry, with a null value.
			add((VqlSessionId)null);
		}
		return this;
	}
}
