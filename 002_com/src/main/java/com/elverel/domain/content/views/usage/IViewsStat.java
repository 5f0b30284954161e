/*
 * One view-count record keyed by user, view and site, with a time.
 */
package com.elverel.domain.content.views.usage;

import java.util.Date;

public interface IViewsStat {
    Integer getUserId();
    Integer getViewId();
    Integer getNViews();
    Date getTime();
    Integer getSiteId();
}
