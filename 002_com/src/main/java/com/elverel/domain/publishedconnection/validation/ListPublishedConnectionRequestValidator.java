/*
 * Validates a list request by checking only that the actor belongs to the parent site the request
 * names.
 */
package com.elverel.domain.publishedconnection.validation;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsRequest;

import org.springframework.stereotype.Component;

@Component
public class ListPublishedConnectionRequestValidator implements
    IPublishedConnectionRequestValidator<ListPublishedConnectionsRequest> {

  public Class<ListPublishedConnectionsRequest> getInputType() {
    return ListPublishedConnectionsRequest.class;
  }

  @Override
  public void validate(final ListPublishedConnectionsRequest request) {
    // No connection id is checked because the request names only a site.
    new ValidationRules<>(request)
        .validateActorSitePermissions(request.getParentSiteLuid());
  }
}
