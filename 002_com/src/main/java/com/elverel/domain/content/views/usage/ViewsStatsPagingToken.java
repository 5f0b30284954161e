/*
 * An immutable pair of user id and view id that marks where a page of view statistics resumes.
 */
package com.elverel.domain.content.views.usage;

public class ViewsStatsPagingToken {
    public final Integer startUserId;
    public final Integer startViewId;
    public ViewsStatsPagingToken(Integer startUserId, Integer startViewId) {
        this.startUserId = startUserId;
        this.startViewId = startViewId;
    }
}
