package com.elverel.gateway;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class Main {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);
	private static final Main APP = new Main();

	public int run (final String...args) {
		LOGGER.info("Gateway starting...");
		GenericApplicationContext context = new AnnotationConfigApplicationContext(AppContext.class);
		// Closes the context in its own JVM shutdown hook, which runs concurrently with the latch
		// hook below in no set order.
		context.registerShutdownHook();
		LOGGER.info("waiting for Gateway to finish...");
		final CountDownLatch done = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(done::countDown));
		try {
			// Blocks until JVM shutdown starts or this thread is interrupted.
			done.await();
		} catch (InterruptedException e) {
			// nothing to do
		}
		LOGGER.info("done");
		return 0;
	}
	
	public static void main (final String...args) {
		// This is how application starts
		int exitCode = 0;
		try {
			// Any Throwable, such as a failed context start, is printed and the exit code is set to 1.
			exitCode = APP.run(args);
		} catch (Throwable e) {
			System.err.println("run threw: " + e.getMessage());
			e.printStackTrace(System.err);
			exitCode = 1;
		}

		// use explicit System.exit to terminate all active threads now
		System.exit(exitCode);
	}
}
