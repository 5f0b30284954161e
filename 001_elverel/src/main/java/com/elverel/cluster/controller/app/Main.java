/*
 * Builds a Spring context from AppConfig, then blocks the main thread on a latch until JVM
 * shutdown, when a hook closes the context and releases the latch.
 */
package com.elverel.cluster.controller.app;

import com.elverel.cluster.config.AppConfig;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;

public class Main
{
    static private Logger s_logger = Logger.getLogger(Main.class);

    public static void main(String[] args)
    {
        final AbstractApplicationContext ctx = loadApplicationContext();
        s_logger.info("Cluster Controller started");

        // A count of one lets the hook's single countDown release main.
        final CountDownLatch stopLatch = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // Closes the context before logging the stop and releasing main.
                ctx.close();
                s_logger.info("Cluster Controller stopped");
                stopLatch.countDown();
            }
        }); 
        
        try {
            // Keeps main alive; if interrupted, the wait ends silently and main returns.
            stopLatch.await();
        } catch (InterruptedException e) {
        }
    }

    public static AbstractApplicationContext loadApplicationContext() {
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        ctx.register(AppConfig.class);
        // Refresh must follow register, or AppConfig's beans are never created.
        ctx.refresh();
        return ctx;
    }
}
