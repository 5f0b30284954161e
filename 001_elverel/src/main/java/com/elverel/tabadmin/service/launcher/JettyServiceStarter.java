package com.elverel.tabadmin.service.launcher;

import com.elverel.tabadmin.service.server.CommandHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.server.Server;
import org.springframework.context.ApplicationContext;

public class JettyServiceStarter
{

    private static Server s_server;

    /**
     * Logger for this class
     */
    private static final Log LOGGER = LogFactory.getLog(JettyServiceStarter.class);

    /**
     * Guards against a second start in this JVM; its monitor also serializes start, stop and
     * status checks on s_server.
     */
    private static final AtomicBoolean SERVER_STARTED = new AtomicBoolean();

    /**
     * Start Jetty.
     *
     * @param port
     *            the port
     */
    public static void start(final int port,
                             final ApplicationContext applicationContext) {
        LOGGER.info("Starting Tabadmin command server on port: " + port);
        // Refused before the try, so the finally below does not stop the server that is running.
        if (SERVER_STARTED.get()) {
            throw new IllegalStateException("Server is already running");
        }
        try {
            synchronized (SERVER_STARTED) {
                s_server = new Server(port);

                s_server.setHandler(new CommandHandler(applicationContext));
                SERVER_STARTED.set(true);
            }
            // start() blocks the caller, because the join below returns only once the server
            // thread ends.
            s_server.start();
            // Join means wait for this server thread to die before we die
            s_server.join();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to start jetty on port "
                + port, e);
        } finally {
            // Runs after join returns or after any failure of this start; stop() also clears a
            // server that failed to start, so a later start() is not refused.
            stop();
        }
    }

    /**
     * @return  status if jetty is started or not
     */
    public static boolean isStarted() {
        // All three must hold: a server exists, Jetty reports it started, and the flag is set.
        synchronized (SERVER_STARTED) {
            return (null != s_server) && s_server.isStarted()
                && SERVER_STARTED.get();
        }
    }

    /**
     * Stop jetty if it exists, running or failed to start.
     */
    public static void stop() {
        try {
            synchronized (SERVER_STARTED) {
                if (null != s_server) {
                    s_server.stop();
                    // Clearing both lets a later start() create a fresh server.
                    s_server = null;
                    SERVER_STARTED.set(false);
                    LOGGER.info("Server stopped successfully");
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(
                "Exception while stopping the command server.", e);
        }
    }

}
