package com.elverel.recommendations.remoteservices;

import java.util.Date;

/**
 * View stats for a user.
 */
public interface IRemoteViewsStat {

    /**
     * Cask user id
     */
    Integer getUserId();

    /**
     * Cask view id
     */
    Integer getViewId();

    /**
     * Number of record views
     */
    Integer getNViews();

    /**
     * Last time stat was updated
     */
    Date getTime();
}
