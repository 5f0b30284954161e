package com.elverel.cluster.status;

 /**
 * {@code StatusClient} wraps all of the logic needed to connect to the {@code StatusServer}. Utilize the API to obtain
 * appropriate client connections to interact with the services provided by the {@code StatusServer}.
 */
public final class StatusClient
{
    // The client connection factory
    private static IClientConnectionFactory s_factory = new ThriftClientConnectionFactory();

    /** Name to use for Postgres service when building the client connection. */
    public static final String DEFAULT_POSTGRES_SERVICE_NAME = "postgres";

    /** Name to use for filestore service when building the client connection. */
    public static final String DEFAULT_FILESTORE_SERVICE_NAME = "filestore";

    /** Name to use for the controller service when building the client connection. */
    public static final String DEFAULT_CONTROLLER_SERVICE_NAME = "controller";

    /**
     * This is the single point where connect obtains its factory; the default builds Thrift
     * connections.
     */
    private static IClientConnectionFactory getClientConnectionFactory()
    {
        return s_factory;
    }

    /**
     * <p>
     * Retrieve a client connection to a specific host, with a specific port number
     * <p>
     * @param host
     *            - status host
     * @param port
     *            - status port
     * @return client connection
     */
    public static IClientStatusConnection connect(String host, int port)
    {
        // With the default factory this does not throw for an unreachable server; it returns a
        // StatusNotAvailableConnection. The caller owns the returned connection and must close it.
        return getClientConnectionFactory().getConnection(host, port);
    }

    /**
     * Client interface to status server - allows retrieving status information for different status services
     * provided by the status server. Implementations of this interface need to deal with timouts, i.e. timouts
     * when connecting should not bubble up to the caller.
     */
    public interface IClientStatusConnection extends AutoCloseable
    {
        /**
         * close is redeclared without a checked exception, so try-with-resources callers need no
         * catch for it.
         */
        @Override
        void close();
        
        /**
         * Retrieve the status of the postgres service identified by the given service name.
         * 
         * @param serviceName
         * @return Postgres service status
         */
        PostgresStatus getPostgresStatus(String serviceName);

        /**
         * Retrieve the status of the default postgres service using the default service name provided
         * by the StatusClient.
         * 
         * @return Postgres service status
         */
        PostgresStatus getPostgresStatus();

        /**
         * Retrieve the status of the filestore service identified by the given service name.
         * 
         * @param serviceName
         * @return filestore service status
         */
        FileStoreStatus getFileStoreStatus(String serviceName);

        /**
         * Retrieve the status of the default filestore service using the default service name provided
         * by the StatusClient.
         * 
         * @return filestore service status
         */
        FileStoreStatus getFileStoreStatus();

        /**
         * Retrieve the status of the controller service identified by the given service name.
         * 
         * @param serviceName
         * @return controller status
         */
        ControllerStatus getControllerStatus(String serviceName);

        /**
         * Retrieve the status of the default controller service using the default service name provided
         * by the StatusClient.
         * 
         * @return controller service status
         */
        ControllerStatus getControllerStatus();
    }

    /**
     * Some client status exception (e.g. when another exception from connect/retrieve cannot be recovered)
     */
    @SuppressWarnings("serial")
    public static class StatusClientException extends RuntimeException
    {
        /**
         * This exception is unchecked, so it passes through the interface methods without being
         * declared. This form carries no cause.
         */
        public StatusClientException(String message)
        {
            super(message);
        }

        public StatusClientException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    /**
     * Only static members; instances are never created.
     */
    private StatusClient()
    {
    }
}
