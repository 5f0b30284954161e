/*
 * Holds the type key that the attachment type and service share.
 */
package com.elverel.domain.usernotifications.attachments;

public class Constants {
    public static String ATTACHMENT_SOS_TYPE = "usernotification_attachment";

}
