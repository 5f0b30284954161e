package com.vallalor.service.discovery;

import java.util.Locale;

/**
 * The ports that services commonly offer. A port is known by its name, the constant's name in
 * lower case ({@code STATUS} is "status"), which {@link #toString()} returns.
 */
public enum StandardPort {
    PRIMARY,
    STATUS,
    GRPC;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
