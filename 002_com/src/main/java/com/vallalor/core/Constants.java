package com.vallalor.core;

/**
 * Names shared by the services.
 */
public final class Constants {

    private Constants() {
    }

    /** Names of projects the server makes itself. */
    public static final class ProjectConstants {

        /** The top-level project that holds the projects made for single users. */
        public static final String USERS = "Users";

        private ProjectConstants() {
        }
    }
}
