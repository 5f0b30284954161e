/*
 * Wraps an UpdateExtractPropertiesRequest from the system service protobuf, resolving its site
 * from the attached actor through BaseContext.
 */
package com.elverel.domain.publishedconnection.controllers.context;

import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf;

public class UpdateExtractPropertiesContext extends BaseContext<PublishedConnectionPersistenceSystemServiceProtobuf.UpdateExtractPropertiesRequest> {
    /**
     * Site resolution happens in super(request).
     */
    public UpdateExtractPropertiesContext(final PublishedConnectionPersistenceSystemServiceProtobuf.UpdateExtractPropertiesRequest request) {
        super(request);
    }
}
