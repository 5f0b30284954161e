package com.vallalor.voltron.health;

/** A dependency of the service whose health is checked by pinging it. */
public interface IServiceCheck {

    /** Throws when the dependency cannot be reached or does not work. */
    void ping() throws Exception;

    String getName();
}
