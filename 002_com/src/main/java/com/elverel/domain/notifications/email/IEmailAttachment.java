package com.elverel.domain.notifications.email;

import java.io.File;

/**
 * A file sent with an email.
 */
public interface IEmailAttachment {

    /** The file name the recipient sees. */
    String name();

    /** The id an HTML body refers to the attachment by ("cid:..."). */
    String contentId();

    String contentType();

    /** "inline" or "attachment". */
    String contentDisposition();

    File file();

    /** Size of the file in bytes. */
    long size();

    void deleteFile();

    /** @deprecated use {@link #name()} instead. */
    @Deprecated
    default String getName() {
        return name();
    }

    /** @deprecated use {@link #contentId()} instead. */
    @Deprecated
    default String getId() {
        return contentId();
    }

    /** @deprecated use {@link #contentType()} instead. */
    @Deprecated
    default String getType() {
        return contentType();
    }

    /** @deprecated use {@link #file()} instead. */
    @Deprecated
    default File getFile() {
        return file();
    }
}
