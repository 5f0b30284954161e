package com.elverel.controller.dataserver.errorhandling;

import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationAbortedException;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.OperationArgumentOutOfRangeException;
import com.vallalor.microservices.status.service.OperationCancelledException;
import com.vallalor.microservices.status.service.OperationNotImplementedException;
import com.vallalor.microservices.status.service.OperationPermissionDeniedException;
import com.vallalor.microservices.status.service.OperationPreconditionFailedException;
import com.vallalor.microservices.status.service.OperationUnauthenticatedException;
import com.vallalor.microservices.status.service.ResourceAlreadyExistsException;
import com.vallalor.microservices.status.service.ResourceExhaustedException;
import com.vallalor.microservices.status.service.ResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceDataLossException;
import com.vallalor.microservices.status.service.ServiceDeadlineExceededException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.vallalor.microservices.status.service.ServiceUnavailableException;
import com.vallalor.microservices.status.service.ServiceUnknownErrorException;
import com.vallalor.microservices.status.service.StatusException;
import com.elverel.controller.dataserver.DataServiceFailure;
import com.elverel.controller.dataserver.sessionpool.SessionPoolExhaustedException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.security.InvalidParameterException;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Utility class to convert generic Java exceptions into {@link StatusException}s (if they are no
 * StatusExceptions already).
 */
@Component
@Lazy
public class StatusExceptionTranslator {

   private static final Logger LOGGER = LoggerFactory.getLogger(StatusExceptionTranslator.class);

   private final String m_serviceName;

   /**
    * A null or empty name is rejected here, so every later translation can attach a service name.
    */
   public StatusExceptionTranslator(String serviceName) {
      if (StringUtils.isEmpty(serviceName)) {
         throw new InvalidParameterException("Service name must not be null or empty.");
      }
      m_serviceName = serviceName;
   }

   /**
    * Translates any {@link Throwable} into a {@link StatusException}.
    *
    * @param original Failure to translate.
    * @return A StatusException indicating what went wrong.
    */
   public StatusException translate(Throwable original) {
      // Same as translate(original, null): no operation name is attached.
      return translateIfRequired(original, null);
   }

   /**
    * Translates any {@link Throwable} into a {@link StatusException}.
    *
    * @param original      Failure to translate.
    * @param operationName Operation that failed (this is usually the name of the gRPC service method).
    * @return A StatusException indicating what went wrong.
    */
   public StatusException translate(Throwable original, String operationName) {
      return translateIfRequired(original, operationName);
   }

   private StatusException translateIfRequired(Throwable original, String operationName) {
      StatusException result;
      // An existing StatusException is returned unchanged, without an operation or service name
      // added.
      if (original instanceof StatusException) {
         result = (StatusException) original;
      } else {
         result = internalTranslate(original, Optional.ofNullable(operationName)).build();
      }
      return result;
   }

   private StatusException.Builder internalTranslate(Throwable original, Optional<String> operationName) {

      StatusException.Builder builder;

      try {
         // Rethrowing lets the catch clauses dispatch on type. They are tried top to bottom, so a
         // subtype must stay above any supertype it has, and Throwable takes everything else. A
         // null original makes this throw NullPointerException, which ends up as an internal
         // error.
         throw original;
      } catch (SessionPoolExhaustedException e) {
         builder = new ServiceUnavailableException.Builder()
               .withDescription(e.getMessage());
      } catch (DataServiceFailure e) {
         // There's a mix of failures here  spanning the gRPC to REST boundary so we must infer as much as possible.
         builder = getCompleteBuilderForGrpcCode(e);
      } catch (IllegalArgumentException e) {
         // The resource id comes from the current thread's MDC. It is null when no datasourceId
         // was put there.
         builder = new ResourceNotFoundException.Builder()
               .withResourceId(MDC.get("datasourceId"))
               .withDescription(e.getMessage());
      } catch (Throwable t) {
         // Any failure not matched above becomes an internal error, carrying only the original's
         // message.
         builder = new ServiceInternalErrorException.Builder()
               .withDescription(t.getMessage());
      }

      if (builder instanceof StatusException.Builder) {
         StatusException.Builder statusExceptionBuilder = (StatusException.Builder) builder;
         // The operation name is attached only when the caller supplied one.
         if (operationName.isPresent()) {
            statusExceptionBuilder.withOperationName(operationName.get());
         }
         // The service name is attached to every builder produced here.
         if (StringUtils.isNotEmpty(m_serviceName)) {
            statusExceptionBuilder.withServiceName(m_serviceName);
         }
      }

      return builder;
   }

   private StatusException.Builder getCompleteBuilderForGrpcCode(DataServiceFailure dsFailure) {
      // Unknown is kept for UNKNOWN, for any code not listed below and for a null status code,
      // since none of the comparisons match null.
      StatusException.Builder builder = new ServiceUnknownErrorException.Builder();

      TableauStatusCode grpcCode = dsFailure.getStatusCode();
      // Enum constants are compared by identity, and each branch replaces the default builder.
      if (grpcCode == TableauStatusCode.CANCELLED) {
         // Canceled, there's no detectable error.
         builder = new OperationCancelledException.Builder();
      } else if (grpcCode == TableauStatusCode.UNKNOWN) {
         // Unknown error
         // Stay with default (see above).
      } else if (grpcCode == TableauStatusCode.INVALID_ARGUMENT) {
         // Client specified an invalid argument.
         builder = new OperationArgumentInvalidException.Builder();
      } else if (grpcCode == TableauStatusCode.DEADLINE_EXCEEDED) {
         // Deadline expired before operation could complete.
         builder = new ServiceDeadlineExceededException.Builder();
      } else if (grpcCode == TableauStatusCode.NOT_FOUND) {
         // Some requested entity (e.g., file or directory) was not found.
         builder = new ResourceNotFoundException.Builder();
      } else if (grpcCode == TableauStatusCode.ALREADY_EXISTS) {
         // Entity that we attempted to create already exists.
         builder = new ResourceAlreadyExistsException.Builder();
      } else if (grpcCode == TableauStatusCode.PERMISSION_DENIED) {
         // The caller does not have permission to execute the specified operation.
         builder = new OperationPermissionDeniedException.Builder();
      } else if (grpcCode == TableauStatusCode.RESOURCE_EXHAUSTED) {
         // Resource exhausted (e.g., quota, memory, disk, file, socket, whatever).
         builder = new ResourceExhaustedException.Builder();
      } else if (grpcCode == TableauStatusCode.FAILED_PRECONDITION) {
         // Operation was rejected because the system is not in a state required for the operation's execution.
         builder = new OperationPreconditionFailedException.Builder();
      } else if (grpcCode == TableauStatusCode.ABORTED) {
         // Concurrency conflict, such as read-modify-write conflict.
         builder = new OperationAbortedException.Builder();
      } else if (grpcCode == TableauStatusCode.OUT_OF_RANGE) {
         // Operation was attempted past the valid range, e.g., reading past end of file.
         builder = new OperationArgumentOutOfRangeException.Builder();
      } else if (grpcCode == TableauStatusCode.UNIMPLEMENTED) {
         // Operation is not implemented or not currently supported/enabled.
         builder = new OperationNotImplementedException.Builder();
      } else if (grpcCode == TableauStatusCode.INTERNAL) {
         // Serious error encountered on the remote end.
         builder = new ServiceInternalErrorException.Builder();
      } else if (grpcCode == TableauStatusCode.UNAVAILABLE) {
         // Unavailable error.
         builder = new ServiceUnavailableException.Builder();
      } else if (grpcCode == TableauStatusCode.DATA_LOSS) {
         // Service lost data to network, memory, or wherever...
         builder = new ServiceDataLossException.Builder();
      } else if (grpcCode == TableauStatusCode.UNAUTHENTICATED) {
         // The request does not have valid authentication credentials for the operation.
         builder = new OperationUnauthenticatedException.Builder();
      }  // Else stay with the default/Unknown.

      // ErrorSource.valueOf needs the failure's error source name to match an ErrorSource constant
      // exactly. An unmatched name throws IllegalArgumentException, and a null source throws
      // NullPointerException.
      return builder
            .withDescription(dsFailure.getMessage())
            .withErrorSource(ErrorSource.valueOf(dsFailure.getErrorSrc().name()));
   }
}
