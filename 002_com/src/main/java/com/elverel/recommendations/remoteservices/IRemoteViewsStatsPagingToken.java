package com.elverel.recommendations.remoteservices;

/**
 * Remote views stats paging token.
 */
public interface IRemoteViewsStatsPagingToken {

    /**
     * The start user id.
     *
     * @return the start user id
     */
    int getStartUserId();

    /**
     * The start view id.
     *
     * @return the start view id
     */
    int getStartViewId();
}
