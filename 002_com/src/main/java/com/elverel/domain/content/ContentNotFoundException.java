package com.elverel.domain.content;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;

/**
 * For content that is not present in the database. The message names the kind of content and the
 * id, ids or name that was looked for, e.g. "IProject not found: 5" or "IViews not found: [3, 7]".
 */
public class ContentNotFoundException extends TableauRuntimeException {

    /** Single id or name form; the class is shown by its simple name. */
    public ContentNotFoundException(Class<?> contentClass, Object content) {
        this(contentClass, content, null);
    }

    public ContentNotFoundException(Class<?> contentClass, Object content, ServerStatusInfo serverStatusInfo) {
        this(contentClass.getSimpleName(), String.valueOf(content), serverStatusInfo);
    }

    /** Several ids; the label gets an "s" when more than one id is missing. */
    public ContentNotFoundException(Class<?> contentClass, Collection<?> contentIds) {
        this(contentClass, contentIds, null);
    }

    public ContentNotFoundException(Class<?> contentClass, Collection<?> contentIds, ServerStatusInfo serverStatusInfo) {
        super(contentClass.getSimpleName() + (contentIds != null && contentIds.size() > 1 ? "s" : "")
                + " not found: " + contentIds, serverStatusInfo);
    }

    /** The kind of content given as text, kept as given. */
    public ContentNotFoundException(String contentClass, String content) {
        this(contentClass, content, null);
    }

    public ContentNotFoundException(String contentClass, String content, ServerStatusInfo serverStatusInfo) {
        super(contentClass + " not found: " + content, serverStatusInfo);
    }

    /** The status given, else a client's not found (the error handlers report every status). */
    @Override
    public ServerStatusInfo getServerStatusInfo() {
        return super.getServerStatusInfo() != null ? super.getServerStatusInfo()
                : new ServerStatusInfo(new TableauErrorCode(0), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND);
    }
}
