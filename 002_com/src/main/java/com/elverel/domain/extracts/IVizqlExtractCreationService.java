package com.elverel.domain.extracts;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.UUID;
import java.util.function.Consumer;

/**
 * Creates extracts of the data sources of a workbook being authored, first while the author waits
 * and then, if asked, in the background.
 */
public interface IVizqlExtractCreationService {
    ITriggerCreationResult triggerExtractCreation(String sessionId, IAuthenticatedUser user, Integer workbookId, String dataId, EncryptedAttribute keychain, String embeddedDsName, Boolean encrypted);

    boolean finalizeAfterJob(IAuthenticatedUser user, int operationId, IBackgroundJob job);

    void cancelInteractiveOperation(int operationId);

    IExtractOperation.Status moveOperationToBackground(int operationId, OperationData.SaveOptions saveOptions, Consumer<Integer> mapExtractPrefix);

    /**
     * What starting an extract creation from an authoring session produced: the background job and
     * the extract operation it runs.
     */
    interface ITriggerCreationResult {
        int getBackgroundJobId();

        int getExtractOperationId();

        UUID getExtractOperationLuid();
    }
}
