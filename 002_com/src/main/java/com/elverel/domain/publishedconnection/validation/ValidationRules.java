/*
 * Supplies chainable checks over one protobuf request, each returning this on success and throwing
 * an operation exception on failure. The constructor reads the actor from the request once; the
 * site check compares against that actor. The id checks parse ids as UUIDs and report failures
 * with the given attribute name and validation code.
 */
package com.elverel.domain.publishedconnection.validation;

import com.google.protobuf.GeneratedMessageV3;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.OperationPermissionDeniedException;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ValidationCode;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnection;

import java.util.Objects;
import java.util.UUID;

public class ValidationRules<InputT extends GeneratedMessageV3> {

  private final InputT m_request;
  private final ProtobufActor m_actor;

  ValidationRules(final InputT request) {
    m_request = request;
    // The actor is read once here and reused by every site check in the chain.
    m_actor = ActorV1Context.get(request);
  }

  public ValidationRules<InputT> validateActorSitePermissions(final String requestSiteLuid) {
    // Objects.equals treats two nulls as equal and a single null as unequal.
    if (!Objects.equals(requestSiteLuid, m_actor.getSiteLuid())) {
      throw new OperationPermissionDeniedException.Builder()
          .withErrorSource(ErrorSource.Client)
          .withMessage("Actor does not belong to requested site " + requestSiteLuid)
          .build();
    }
    return this;
  }

  public ValidationRules<InputT> validateLuid(
      final String attributeName,
      final String resourceId,
      final ValidationCode validationCode) {
    try {
      // Only the parse result matters; the value is discarded.
      UUID.fromString(resourceId);
      return this;
    } catch (final Exception ex) {
      throw new OperationArgumentInvalidException.Builder()
          .withAttributeName(attributeName)
          .withResourceId(resourceId)
          .withValidationCode(validationCode.name())
          .withMessage("Invalid " + attributeName + " Luid: " + resourceId)
          .withErrorSource(ErrorSource.Client)
          .build();
    }
  }

  public ValidationRules<InputT> validateLuidIfExists(
      final String attributeName,
      final String resourceId,
      final ValidationCode validationCode) {
    // "-" marks an omitted id and is accepted as is
    if (resourceId.equals("-")) {
      return this;
    }

    // Every value other than "-" gets the full UUID check.
    validateLuid(attributeName, resourceId, validationCode);

    return this;
  }

  public ValidationRules<InputT> validatePConn(
      final PublishedConnection publishedConnection) {

    // The site membership check runs before the format checks, so a foreign site yields permission
    // denied even when ids are malformed.
    validateActorSitePermissions(publishedConnection.getParentSiteLuid());

    validateLuid("PConn", publishedConnection.getLuid(), ValidationCode.INVALID_PCONN_LUID);
    validateLuid("Site", publishedConnection.getParentSiteLuid(), ValidationCode.INVALID_SITE_LUID);

    return this;
  }

  public ValidationRules<InputT> validatePConnRevision(
      final PublishedConnection publishedConnection) {
    // The revision id is checked before validatePConn runs, so a bad revision id is reported ahead
    // of any site or connection problem.
    validateLuid("Revision",
        publishedConnection.getRevisionLuid(), ValidationCode.INVALID_REVISION_LUID);

    validatePConn(publishedConnection);

    return this;
  }
}
