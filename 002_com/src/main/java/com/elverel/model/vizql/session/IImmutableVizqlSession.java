package com.elverel.model.vizql.session;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.session.VqlSessionId;

/**
 * Provides quick access to pieces of an active vizql session that will 
 * not change for a given session. When you need to operate on the VQL 
 * session use {@link IVizqlSession}
 */
public interface IImmutableVizqlSession {

    /**
     * IVizqlSession is AutoCloseable with a close() that declares no checked exception. The result
     * fits try-with-resources, which unlock() recommends over manual unlocking.
     */
    IVizqlSession lock();

    /**
     * locks the VQL session
     * @param update Whether or not this call should update the state of the session.
     */
    IVizqlSession lock(boolean update);
    
    VqlSessionId getSessionId();
    
    /**
     * Gets the user associated with the session.
     * 
     */
    IAuthenticatedUser getAuthenticatedUser();
    
    /**
     * Gets the site associated with the session.
     */
    ISite getSite();

    /**
     * Returns true if the underlying native VQL session is gone. Note that accessing other information 
     * from this class may fail until the session is renewed.
     */
    boolean isSessionGone();

    /** Returns name of the workbook (data source).
     * @return name of the workbook, or <code>null</code> if there's no workbook, e.g. single table connection
     */
    String getWorkbookName();

    /** Returns id of the workbook.
     * @return id of the workbook
     */
    Integer getWorkbookId();

    VizqlSessionType getSessionType();
    /**
     * Get whether or not a draft exists.
     *
     * Should persist durably so that the user sees the same draft state as the
     * one that was active when the session created.
     *
     */
    boolean hadDraftWhenCreated();
}
