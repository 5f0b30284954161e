/*
 * Turns a failure from a published connection persistence operation into a status exception by
 * matching the failure's type. Known domain exceptions become client-side permission, argument,
 * not-found or unauthenticated errors, and IllegalStateException becomes a system internal error.
 * Anything else is logged and reported as an unknown system error. Every result carries the
 * original failure as its cause, along with the operation name and a fixed service name.
 */
package com.elverel.domain.publishedconnection;

import com.vallalor.datacomposition.grpc.errorhandling.ServerStatusExceptionTranslatorTemplate;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.OperationPermissionDeniedException;
import com.vallalor.microservices.status.service.OperationUnauthenticatedException;
import com.vallalor.microservices.status.service.ResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.vallalor.microservices.status.service.ServiceUnknownErrorException;
import com.vallalor.microservices.status.service.StatusException;
import com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionResourceNotFoundException;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.UserCannotSeeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ServerStatusExceptionTranslator extends ServerStatusExceptionTranslatorTemplate {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerStatusExceptionTranslator.class);

    /**
     * Service name written onto every translated exception by the final build step.
     */
    private static final String SERVICE_NAME = "published_connection_persistence";

    /**
     * Rethrows the original so that Java's catch clauses, tried from top to bottom, pick the
     * builder, and a type that matches several clauses takes the first one. The last clause
     * catches Throwable, so every remaining failure lands there, builder is always assigned before
     * the build step, and nothing escapes this method.
     */
    @Override
    protected StatusException buildTranslatedException(Throwable original, String operationName) {
        StatusException.Builder builder;
        try {
            throw original;
        } catch (IllegalStateException ex) {
            builder = new ServiceInternalErrorException.Builder().withMessage(ex.getMessage()).withErrorSource(ErrorSource.System);
        } catch (MissingDataException ex) {
            builder = new OperationUnauthenticatedException.Builder().withMessage(ex.getMessage()).withErrorSource(ErrorSource.Client);
        } catch (PermissionDeniedException | ResourceWithNameExistsException | UserCannotSeeException e) {
            builder =
                new OperationPermissionDeniedException.Builder().withMessage(e.getMessage()).withErrorSource(ErrorSource.Client);
        } catch (InvalidParameterException | FeatureNotEnabledException e) {
            builder = new OperationArgumentInvalidException.Builder().withMessage(e.getMessage()).withErrorSource(ErrorSource.Client);
        } catch (PublishedConnectionResourceNotFoundException ex) {
            // Unlike the generic not-found clause below, this clause also records a resource id,
            // taken from the exception's identifier description.
            builder =
                new ResourceNotFoundException.Builder().withMessage(ex.getMessage())
                    .withResourceId(ex.getIdentifierDescription()).withErrorSource(ErrorSource.Client);
        } catch (NotFoundException ex) {
            builder = new ResourceNotFoundException.Builder().withMessage(ex.getMessage()).withErrorSource(ErrorSource.Client);
        } catch (Throwable t) {
            // Logged with its stack trace because no message is copied into the status here; the
            // original is still attached as the cause below.
            LOGGER.warn("Error was not properly categorized, so is being surfaced as ServiceUnknownErrorException", t);
            builder = new ServiceUnknownErrorException.Builder().withErrorSource(ErrorSource.System);
        }

        return builder.withCause(original).withOperationName(operationName).withServiceName(SERVICE_NAME).build();
    }
}
