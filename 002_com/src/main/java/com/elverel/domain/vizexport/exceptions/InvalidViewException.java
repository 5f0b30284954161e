/*
 * A checked exception for a view that cannot be exported.
 */
package com.elverel.domain.vizexport.exceptions;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

public class InvalidViewException extends Exception implements IStatusException {

    public InvalidViewException(String message) {
        super(message);
    }

    @Override
    public ServerStatusInfo getServerStatusInfo() {
        // Returns the same code, a Client source and INVALID_ARGUMENT for every instance, whatever
        // the message.
        return new ServerStatusInfo(new TableauErrorCode(1160273650), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT);
    }

}
