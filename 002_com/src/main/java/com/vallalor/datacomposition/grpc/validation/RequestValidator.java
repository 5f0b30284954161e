package com.vallalor.datacomposition.grpc.validation;

/**
 * Checks requests of one type before a controller method runs; a failed check throws.
 */
public interface RequestValidator<InputT> {

    Class<InputT> getInputType();

    void validate(InputT request);
}
