package com.elverel.tdfs.filestore.app;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main {
    private static Logger s_logger = Logger.getLogger(Main.class);

    /**
     * Main entry point for the FileStore application. All application startup code is initiated
     * from here, and then the Spring bean container takes over populating the application objects.
     */
    public static void main(final String[] args) {
        try {
            // Create ApplicationContext from the configuration file(s)
            final AbstractApplicationContext ctx = loadApplicationContext();

            // Now that we know the application context is loaded successfully, log that we have started
            s_logger.info("FileStore Server started");

            // Now run until someone causes us to stop
            final CountDownLatch stopLatch = new CountDownLatch(1);
            // Runs when the JVM begins shutting down; the context is closed before the latch is
            // released, so beans are destroyed before main returns.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    ctx.close();
                    s_logger.info("FileStore Server stopped");
                    stopLatch.countDown();
                }
            });

            try {
                // Blocks main until the hook counts down, keeping the process alive even if the
                // context starts only daemon threads.
                stopLatch.await();
            } catch (InterruptedException e) {
                s_logger.info("FileStore Server stopped", e);
            }
       } catch (RuntimeException ex) {
            final String msg = "Encountered fatal error, exiting file store application";
            s_logger.error(msg, ex);
            // Logged, then rethrown so startup failures still escape main.
            throw new IllegalStateException(msg, ex);
        }
    }

    public static AbstractApplicationContext loadApplicationContext() {
        return new ClassPathXmlApplicationContext("/META-INF/app-context.xml");
    }
}
