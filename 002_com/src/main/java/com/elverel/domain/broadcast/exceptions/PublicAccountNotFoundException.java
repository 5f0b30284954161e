/*
 * Exception whose status is always a content-sourced NOT_FOUND with a fixed error code; only the
 * message differs between instances.
 */
package com.elverel.domain.broadcast.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

public class PublicAccountNotFoundException extends TableauRuntimeException {
    public PublicAccountNotFoundException (String message) {
        super(message, getDefaultServerStatusInfo());
    }

    /**
     * Differs from the broadcast-entity not-found status in its error source, content rather than
     * client, and in its code.
     */
    private static ServerStatusInfo getDefaultServerStatusInfo () {
        return new ServerStatusInfo(
                new TableauErrorCode(1132866219),
                TableauErrorSource.Content,
                TableauStatusCode.NOT_FOUND
        );
    }
}
