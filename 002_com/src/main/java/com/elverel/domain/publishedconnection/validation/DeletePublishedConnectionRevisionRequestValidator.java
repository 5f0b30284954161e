/*
 * Validates a revision delete request: the actor's site must match the parent site, then both the
 * published connection id and the revision id must parse as UUIDs.
 */
package com.elverel.domain.publishedconnection.validation;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ValidationCode;

import org.springframework.stereotype.Component;

@Component
public class DeletePublishedConnectionRevisionRequestValidator implements
    IPublishedConnectionRequestValidator<DeletePublishedConnectionRevisionRequest> {

  public Class<DeletePublishedConnectionRevisionRequest> getInputType() {
    return DeletePublishedConnectionRevisionRequest.class;
  }

  @Override
  public void validate(final DeletePublishedConnectionRevisionRequest request) {
    // Checks run in chain order and stop at the first failure, so a malformed connection id is
    // reported with INVALID_PCONN_LUID even when the revision id is also bad.
    new ValidationRules<>(request)
        .validateActorSitePermissions(request.getParentSiteLuid())
        .validateLuid("PConn", request.getPconnLuid(), ValidationCode.INVALID_PCONN_LUID)
        .validateLuid("Revision", request.getRevisionLuid(), ValidationCode.INVALID_REVISION_LUID);
  }
}
