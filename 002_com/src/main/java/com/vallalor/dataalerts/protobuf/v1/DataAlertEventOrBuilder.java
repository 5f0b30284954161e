/*
 * Read-only view of a data alert event message and its builder: an int site id, five text fields
 * each readable as a String or as a ByteString, and a repeated list of int recipient user ids.
 */
package com.vallalor.dataalerts.protobuf.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface DataAlertEventOrBuilder extends MessageOrBuilder {

    int getSiteId(); // int32 site_id = 1;

    String getDataAlertLuid(); // string data_alert_luid = 2;
    /**
     * Each Bytes variant returns the same field as its UTF-8 encoded bytes rather than a decoded
     * String.
     */
    ByteString getDataAlertLuidBytes();

    String getAttachmentId(); // string attachment_id = 3;
    ByteString getAttachmentIdBytes();

    String getMeasure(); // string measure = 4;
    ByteString getMeasureBytes();

    String getOperation(); // string operation = 5;
    ByteString getOperationBytes();

    String getThreshold(); // string threshold = 6;
    ByteString getThresholdBytes();

    /**
     * The repeated field is read three ways: the whole list, its size, or one element by
     * zero-based index.
     */
    List<Integer> getRecipientUserIdsList(); // repeated int32 recipient_user_ids = 7;
    int getRecipientUserIdsCount();
    int getRecipientUserIds(int index);
}
