/*
 * Turns a PublishingErrorCode into a localized exception wrapped with a fixed ServerStatusInfo,
 * using the injected ILocalizedStrings to resolve message ids in the caller's language. The
 * generic PublishingException builders and the resource-disabled builder first write the code's
 * internal code into the supplied Metrics, so metrics hold the failure even though the exception
 * is only returned, not thrown. The overwrite, permission-denied and concurrent-update builders
 * leave metrics untouched. The disabled, permission-denied and concurrent-update builders localize
 * the message id without arguments and pass the arguments only to the detail id.
 */
package com.elverel.domain.content.publishing;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exception.PublishingOverwriteException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exception.ResourceDisabledException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A class for building different type exceptions, including workbook/datasource related exceptions.
 *
 */
@Component
public class PublishingExceptionFactory {

    /**
     * The only state, set once by constructor injection and never reassigned.
     */
    private final ILocalizedStrings m_localizedStrings;

    @Autowired
    public PublishingExceptionFactory(ILocalizedStrings localizedStrings) {
        m_localizedStrings = localizedStrings;
    }

    /**
     * Passes a null cause to the five-argument overload, so the result always takes the no-cause
     * branch and its status code.
     */
    public PublishingException buildPublishingException(PublishingErrorCode publishingErrorCode,
                                                        Metrics metrics,
                                                        LanguageCode languageCode,
                                                        Object... messageArguments) {
        return buildPublishingException(publishingErrorCode, null, metrics, languageCode, messageArguments);
    }


    public PublishingException buildPublishingException(PublishingErrorCode publishingErrorCode,
                                                        Throwable cause,
                                                        Metrics metrics,
                                                        LanguageCode languageCode,
                                                        Object... messageArguments) {
        // Metrics must be non-null here. The error code is set before the message lookup, so it is
        // recorded even if localization throws.
        metrics.setErrorCode(publishingErrorCode.getInternalCode());
        // The cause decides the status. With a cause the exception chains it and carries one
        // TableauErrorCode; without one it carries a different code. Both report a Client source
        // and INVALID_ARGUMENT.
        if (cause != null) {
            return new PublishingException(m_localizedStrings.get(publishingErrorCode.getMessageId(), languageCode, messageArguments),
                    new ServerStatusInfo(new TableauErrorCode(-162726),
                            TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT), cause);
        } else {
            return new PublishingException(m_localizedStrings.get(publishingErrorCode.getMessageId(), languageCode, messageArguments),
                    new ServerStatusInfo(new TableauErrorCode(-650915196),
                            TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        }
    }

    /**
     * Lets the caller supply the ServerStatusInfo instead of the fixed INVALID_ARGUMENT one.
     * Metrics and message handling match the other overloads, and no cause is attached.
     */
    public PublishingException buildPublishingException(PublishingErrorCode publishingErrorCode,
                                                        Metrics metrics,
                                                        LanguageCode languageCode,
                                                        ServerStatusInfo publishingExceptionServerStatusInfo,
                                                        Object... messageArguments) {
        metrics.setErrorCode(publishingErrorCode.getInternalCode());
        return new PublishingException(m_localizedStrings.get(publishingErrorCode.getMessageId(),languageCode,
                messageArguments), publishingExceptionServerStatusInfo);
    }

    public ResourceDisabledException buildResourceDisabledException(PublishingErrorCode publishingErrorCode,
                                                                    Metrics metrics,
                                                                    LanguageCode languageCode,
                                                                    Object... messageArguments) {
        metrics.setErrorCode(publishingErrorCode.getInternalCode());

        // The short message takes no arguments; messageArguments fill only the detail text below.
        final String shortMessage = m_localizedStrings.get(publishingErrorCode.getMessageId(), languageCode);

        String longMessage = null;
        // For WORKBOOK_NOT_ACTIVE, the detail id errors.permissions.publish.workbook.disabled
        // yields a long message. A code built with two arguments leaves longMessage null.
        if (null != publishingErrorCode.getDetailId()) {
            longMessage = m_localizedStrings.get(publishingErrorCode.getDetailId(), languageCode, messageArguments);
        }
        return new ResourceDisabledException(shortMessage, longMessage,
                new ServerStatusInfo(new TableauErrorCode(1475657386),
                        TableauErrorSource.Content, TableauStatusCode.RESOURCE_EXHAUSTED));
    }

    public PublishingOverwriteException buildPublishingOverwriteException(PublishingErrorCode publishingErrorCode,
                                                                          LanguageCode languageCode,
                                                                          int httpResponseCode,
                                                                          Object... messageArguments) {

        // The whole message, arguments included, comes from the message id and the detail id is
        // ignored. The second text is an empty string, and httpResponseCode passes through
        // unchanged with an ALREADY_EXISTS status.
        return new PublishingOverwriteException(m_localizedStrings.get(publishingErrorCode.getMessageId(),languageCode,
                    messageArguments), "", httpResponseCode, new ServerStatusInfo(new TableauErrorCode(-1952261386),
                TableauErrorSource.Client, TableauStatusCode.ALREADY_EXISTS));
    }

    /**
     * Takes no Metrics, so callers that want the failure counted must set the error code
     * themselves.
     */
    public PublishingPermissionDeniedException buildPublishingPermissionDeniedException(PublishingErrorCode publishingErrorCode,
                                                                                        LanguageCode languageCode,
                                                                                        Object... messageArguments) {

        final String shortMessage = m_localizedStrings.get(publishingErrorCode.getMessageId(), languageCode);
        String longMessage = null;
        if (null != publishingErrorCode.getDetailId()) {
            longMessage = m_localizedStrings.get(publishingErrorCode.getDetailId(), languageCode, messageArguments);
        }
        // Content source and PERMISSION_DENIED status set this apart from the Client-sourced
        // publishing errors.
        return new PublishingPermissionDeniedException(shortMessage, longMessage,
                new ServerStatusInfo(new TableauErrorCode(404939958),
                    TableauErrorSource.Content, TableauStatusCode.PERMISSION_DENIED));
    }

    public PublishingConcurrentUpdateException buildPublishingConcurrentUpdateException(PublishingErrorCode publishingErrorCode,
                                                                                        Metrics metrics,
                                                                                        LanguageCode languageCode,
                                                                                        Object... messageArguments) {
        // CONCURRENT_UPDATE has no detail id, so for that code longMessage stays null and
        // messageArguments are never used; only the short message is filled.
        final String shortMessage = m_localizedStrings.get(publishingErrorCode.getMessageId(), languageCode);

        String longMessage = null;
        if (null != publishingErrorCode.getDetailId()) {
            longMessage = m_localizedStrings.get(publishingErrorCode.getDetailId(), languageCode, messageArguments);
        }
        return new PublishingConcurrentUpdateException(shortMessage, longMessage,
                new ServerStatusInfo(new TableauErrorCode(640873095),
                        TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION));
    }
}
