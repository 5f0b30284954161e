package com.elverel.automatedinsights.python.process;

/**
 * Constants for command-line arguments used to start Python.
 */
public final class PythonArguments {

    /**
     * On the Python command line, each flag is followed by its secret value.
     */
    public static final String GRPC_CHANNEL_REQUEST_PASSWORD = "--request-password";
    public static final String GRPC_CHANNEL_RESPONSE_PASSWORD = "--response-password";

    private PythonArguments() { }
}
