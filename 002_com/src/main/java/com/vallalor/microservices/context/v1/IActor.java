package com.vallalor.microservices.context.v1;

/**
 * The user, site and session on whose behalf a service call is made.
 */
public interface IActor {

    int getUserId();

    String getUserLuid();

    int getSiteId();

    String getSiteLuid();

    String getSessionId();
}
