/*
 * Names the per-sheet attributes a session builder can store, each tied to the matching
 * worker-service protobuf constant. toString() gives the Java constant name, while getNumber()
 * gives the protobuf number. The two are independent for the same entry.
 */
package com.elverel.model.vizql.session;

import com.vallalor.vizqlworkerservice.proto.v1.Session;

public enum SheetAttributeNames
{
    BLOG_LINK(
            Session.SheetAttrName.SHEET_ATTR_NAME__BLOG_LINK),
    VIEW_ID(
            Session.SheetAttrName.SHEET_ATTR_NAME__VIEW_ID),
    VIEW_TITLE(
            Session.SheetAttrName.SHEET_ATTR_NAME__VIEW_TITLE),
    REPOSITORY_URL(
            Session.SheetAttrName.SHEET_ATTR_NAME__REPOSITORY_URL),
    DATA_ALERT_SPECIFICATION(
            Session.SheetAttrName.SHEET_ATTR_NAME__DATA_ALERT_SPECIFICATION),
    DATA_ALERT_DIALOG_MODE(
            Session.SheetAttrName.SHEET_ATTR_NAME__DATA_ALERT_DIALOG_MODE),
    SHARE_LINK(
            Session.SheetAttrName.SHEET_ATTR_NAME__SHARE_LINK),
    STATIC_IMAGE(
            Session.SheetAttrName.SHEET_ATTR_NAME__STATIC_IMAGE),
    BASE_VIEW_THUMB_LINK(
            Session.SheetAttrName.SHEET_ATTR_NAME__BASE_VIEW_THUMB_LINK),
    DOWNLOAD_LINK(
            Session.SheetAttrName.SHEET_ATTR_NAME__DOWNLOAD_LINK),
    CURRENT_CUSTOM_VIEW_ID(
            Session.SheetAttrName.SHEET_ATTR_NAME__CURRENT_CUSTOM_VIEW_ID),
    CV_DATA(
            Session.SheetAttrName.SHEET_ATTR_NAME__CV_DATA),
    SHEET_LUID(
            Session.SheetAttrName.SHEET_ATTR_NAME__SHEET_LUID);

    private Session.SheetAttrName m_value;

    private SheetAttributeNames(Session.SheetAttrName o)
    {
        this.m_value = o;
    }

    @Override
    public final String toString()
    {
        return name();
    }

    /**
     * Returns the wire number of the linked protobuf constant, not this enum's ordinal, so
     * reordering these entries does not change it.
     */
    public final int getNumber()
    {
        return m_value.getNumber();
    }
}
