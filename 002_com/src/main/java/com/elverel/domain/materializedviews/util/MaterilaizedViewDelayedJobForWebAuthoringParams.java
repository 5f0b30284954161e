/*
 * Holds four values: an object type name, an object id, an authenticated user and a change
 * timestamp. All four are set once in the constructor and read back through getters, with no other
 * logic.
 */
package com.elverel.domain.materializedviews.util;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

public class MaterilaizedViewDelayedJobForWebAuthoringParams
{
    private final String m_objectTypeName;
    private final IAuthenticatedUser m_user;
    private final int m_objectId;
    /**
     * Holds the Date reference passed to the constructor as changedTimestamp; getChangeTimestamp
     * returns that same object.
     */
    private final Date m_changeTimestamp;

    public MaterilaizedViewDelayedJobForWebAuthoringParams(String objectTypeName, IAuthenticatedUser user, int objectId, Date changedTimestamp)
    {
        this.m_objectTypeName = objectTypeName;
        this.m_user = user;
        this.m_objectId = objectId;
        this.m_changeTimestamp = changedTimestamp;
    }

    public Date getChangeTimestamp()
    {
        return m_changeTimestamp;
    }

    public IAuthenticatedUser getUser()
    {
        return m_user;
    }

    public int getObjectId()
    {
        return m_objectId;
    }

    public String getObjectTypeName()
    {
        return m_objectTypeName;
    }

}
