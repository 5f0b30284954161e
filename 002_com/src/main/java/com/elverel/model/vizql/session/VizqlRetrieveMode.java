/*
 * Mirrors the protobuf workbook retrieve mode, converting in both directions.
 */
package com.elverel.model.vizql.session;

import com.vallalor.vizqlworkerservice.proto.v1.Session;

public enum VizqlRetrieveMode
{
    UNKNOWN(Session.WorkbookMetadata.RetrieveMode.UNKNOWN),
    PUBLISHED(Session.WorkbookMetadata.RetrieveMode.PUBLISHED),
    AUTO_RECOVERY(Session.WorkbookMetadata.RetrieveMode.AUTO_RECOVERY),
    AUTO_SAVE(Session.WorkbookMetadata.RetrieveMode.AUTO_SAVE)

    ;

    private Session.WorkbookMetadata.RetrieveMode m_value;

    private VizqlRetrieveMode(Session.WorkbookMetadata.RetrieveMode value)
    {
        this.m_value = value;
    }

    public static VizqlRetrieveMode
           fromProto(Session.WorkbookMetadata.RetrieveMode value)
    {
        // Indexes values() by the protobuf number, so each constant's declared position must equal
        // its proto number. For example, number 2 yields the third constant, AUTO_RECOVERY. A
        // number outside 0 to 3 makes the array access throw.
        return VizqlRetrieveMode.values()[value.getNumber()];
    }

    public Session.WorkbookMetadata.RetrieveMode toProto()
    {
        return m_value;
    }
}
