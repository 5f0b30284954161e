/*
 * Starts a Spring context built from AppConfig, then holds the main thread on a latch. A shutdown
 * hook closes the context and only then releases the latch, so the context is shut down before
 * main returns.
 */
package com.elverel.cluster.controller.app;

import com.elverel.cluster.config.AppConfig;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;

public class Main {

	private static Logger s_logger = LoggerFactory.getLogger(Main.class);
	
 	public static void main(String[] args) {
 		AbstractApplicationContext ctx = loadApplicationContext();
	    	
 		s_logger.info("Cluster Controller started");

    	//wait for the app to shutdown
		final CountDownLatch stopLatch = new CountDownLatch(1);
    	// The hook runs when the JVM begins shutting down, and it is the only place the latch is
    	// counted down.
    	Runtime.getRuntime().addShutdownHook(new Thread() {
    		@Override
    		public void run() {
    			//close the app context before releasing the main thread
    			ctx.close();
    			s_logger.info("Cluster Controller stopped");
    			stopLatch.countDown();
    		}
    	});

    	try {
    		// An interrupt is swallowed here, so main returns without closing the context.
    		stopLatch.await();
    	}
    	catch (InterruptedException ex) { }
	}
 	
 	public static AbstractApplicationContext loadApplicationContext() {
 		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
 		ctx.register(AppConfig.class);
 		// refresh must follow register, because it is what creates the beans from AppConfig.
 		ctx.refresh();
        return ctx;
 	}
}
