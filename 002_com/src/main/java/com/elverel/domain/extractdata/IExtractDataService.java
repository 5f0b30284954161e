/*
 * Declares the calls for asking the extract service to build, refresh or delete extracts of a
 * resource, and for following those requests. Issuing or deleting returns an ExtractCommand, and
 * the status call takes that command while the cancel call takes a command id.
 */
package com.elverel.domain.extractdata;

import com.elverel.domain.extractdata.model.ExtractCommand;
import com.elverel.domain.extractdata.model.ExtractCommandStatus;
import com.elverel.domain.extractdata.model.ExtractOperation;
import com.elverel.domain.extractdata.model.ExtractableResourceType;
import com.elverel.domain.extractdata.model.TransactionLevel;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.List;

/**
 * Issues extract commands (create, refresh, delete) to the extract service and follows them.
 */
public interface IExtractDataService {
    /**
     * The TransactionLevel decides whether the listed extract items succeed or fail together or
     * one by one.
     */
    ExtractCommand issueExtractRequest(ExtractOperation operation, String extractableResourceObjectId, ExtractableResourceType type, List<String> extractItems, TransactionLevel level, IAuthenticatedUser user);

    ExtractCommand deleteExtractByExtractId(String extractableResourceObjectId, ExtractableResourceType type, String extractId, IAuthenticatedUser user);

    ExtractCommandStatus getExtractCommandStatus(ExtractCommand command, IAuthenticatedUser user);

    boolean cancelExtractCommand(String commandId, String reason, IAuthenticatedUser user);
}
