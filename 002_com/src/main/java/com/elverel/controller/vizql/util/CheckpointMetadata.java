/*
 * Holds a checkpoint's guid and timestamp as a mutable bean; the no-argument constructor leaves
 * both null, and the Date is stored by reference, so a caller's later changes to it show through.
 */
package com.elverel.controller.vizql.util;

import java.util.Date;

public class CheckpointMetadata
{
    public CheckpointMetadata() {}

    public CheckpointMetadata(final String sGuid, final Date oTimestamp)
    {
        m_guid = sGuid;
        m_timestamp = oTimestamp;
    }

    public String getGuid()
    {
        return m_guid;
    }

    public void setGuid(final String sGuid)
    {
        m_guid = sGuid;
    }

    public Date getTimestamp()
    {
        return m_timestamp;
    }

    public void setTimestamp(final Date oTimestamp)
    {
        m_timestamp = oTimestamp;
    }

    String m_guid;
    Date m_timestamp;
}
