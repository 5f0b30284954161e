/*
 * Starts the file store server by loading a Spring XML context from the classpath, then parks the
 * main thread on a latch until a JVM shutdown hook closes the context and releases it.
 */
package com.elverel.tdfs.filestore.app;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(Main.class);

  public static void main(final String[] args) {
    try {
      final AbstractApplicationContext ctx = loadApplicationContext();
      S_LOGGER.info("FileStore Server started");
      // A count of one means the shutdown hook's single countDown lets main return.
      final CountDownLatch stopLatch = new CountDownLatch(1);

      Runtime.getRuntime().addShutdownHook(new Thread() {
        @Override
        public void run() {
          ctx.close();
          S_LOGGER.info("FileStore Server stopped");
          stopLatch.countDown();
        }
      });

      try {
        // Blocks main here so the process stays up while the context's beans run.
        stopLatch.await();
      } catch (InterruptedException e) {
        S_LOGGER.info("FileStore Server stopped", e);
      }
    } catch (final RuntimeException e) {
      final String message = "Encountered fatal error, exiting file store application";
      S_LOGGER.error(message, e);
      throw new IllegalStateException(message, e);
    }
  }

  public static AbstractApplicationContext loadApplicationContext() {
    final AbstractApplicationContext ctx =
        new ClassPathXmlApplicationContext("/META-INF/app-context.xml");
    return ctx;
  }
}
