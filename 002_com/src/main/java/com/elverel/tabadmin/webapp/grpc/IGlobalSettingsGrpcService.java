package com.elverel.tabadmin.webapp.grpc;

/**
 * The global settings of the server's application, as the application's gRPC service keeps them.
 */
public interface IGlobalSettingsGrpcService {
    /** The value of the setting, or the default when it is not set. */
    boolean getBoolean(String name, boolean defaultValue);

    void setBoolean(String name, boolean value);
}
