/*
 * Narrows the library RequestValidator to generated protobuf messages, giving this service's
 * request validators one shared type.
 */
package com.elverel.domain.publishedconnection.validation;

import com.google.protobuf.GeneratedMessageV3;
import com.vallalor.datacomposition.grpc.validation.RequestValidator;

public interface IPublishedConnectionRequestValidator<InputT extends GeneratedMessageV3>
    extends RequestValidator<InputT> {

}
