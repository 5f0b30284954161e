package com.elverel.domain.admin;

public interface IWorkerProcessInfo
{
    enum Type
    {
        VIZQLSERVER,
        WGSERVER,
        VIZPORTAL,
        BACKGROUNDER,
        DATASERVER,
        DATAENGINE,
        REPOSITORY,
        GATEWAY,
        SEARCHSERVER,
        CACHESERVER,
        FILESTORE,
        CLUSTERCONTROLLER,
        ZOOKEEPER,
        FLOWPROCESSOR,
        HYPER,
        METRICS;

        /**
         * The name the process registers under with service discovery: the type in lower case,
         * e.g. "cacheserver".
         */
        public String serviceName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        /**
         * Case-insensitive, so "gateway" yields GATEWAY; null or unrecognized names yield null
         * rather than an exception.
         */
        public static Type fromString(final String requestString) {
            try {
                return Type.valueOf(requestString.toUpperCase(java.util.Locale.ROOT));
            } catch (final IllegalArgumentException | NullPointerException exc) {
                return null;
            }
        }
    }

    Type getType();
    String getHost();
    int getPort();
    boolean getIsActive();
    boolean isPreferred();
    /**
     * Whether the process runs outside the cluster (e.g. an external repository).
     */
    boolean isExternal();
}
