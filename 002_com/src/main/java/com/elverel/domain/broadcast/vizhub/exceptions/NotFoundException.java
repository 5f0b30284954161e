package com.elverel.domain.broadcast.vizhub.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Error base class.  Extended by other subclasses in the domain to report various NOT_FOUND conditions.
 */
public class NotFoundException extends BroadcastVizhubClientException {
    public NotFoundException(String message) {
        // Callers cannot choose a status; every instance gets the fixed NOT_FOUND info.
        super(message, getDefaultServerStatusInfo());
    }

    public NotFoundException(String message, Throwable throwable) {
        super(message, getDefaultServerStatusInfo(), throwable);
    }

    // Generic NOT_FOUND status information shared by the subclasses.
    private static ServerStatusInfo getDefaultServerStatusInfo() {
        // Built afresh on each call, so exceptions never share one ServerStatusInfo instance; the
        // source is always Client.
        return new ServerStatusInfo(new TableauErrorCode(-801376222), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND);
    }
}
