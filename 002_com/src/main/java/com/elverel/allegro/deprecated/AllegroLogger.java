/*
 * Wraps an SLF4J logger for one class and prefixes every message with the request id and namespace
 * of the current request context, read at the time of the call. Each public level method hands the
 * message to its Level constant, which formats it through formatLog and then calls the matching
 * SLF4J method.
 */
package com.elverel.allegro.deprecated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A logger that prepends the request id and namespace of the current
 * request context to each message.
 */
public final class AllegroLogger {

  private Logger logger;

  /**
   * Looks up the context on every call, so the prefix follows the thread's current request.
   * Outside a request both values are null, giving for example "rid: null, namespace: null,
   * started".
   */
  private static String formatLog(String logMsg) {
    AllegroRequestContext context =
        AllegroRequestContextProvider.getRequestContext();
    return String.format(
        "rid: %s, namespace: %s, %s",
        context.getRequestId(),
        context.getNamespace(),
        logMsg);
  }

  public enum Level {

    INFO {
      @Override
      public void log(Logger logger, String msg) {
        logger.info(formatLog(msg));
      }
    },
    ERROR {
      @Override
      public void log(Logger logger, String msg) {
        logger.error(formatLog(msg));
      }
    },
    WARN {
      @Override
      public void log(Logger logger, String msg) {
        logger.warn(formatLog(msg));
      }
    },
    DEBUG {
      @Override
      public void log(Logger logger, String msg) {
        logger.debug(formatLog(msg));
      }
    };

    public abstract void log(Logger logger, String msg);
  }

  private AllegroLogger(Class<?> clazz) {
    logger = LoggerFactory.getLogger(clazz);
  }

  public static AllegroLogger getLogger(Class<?> clazz) {
    return new AllegroLogger(clazz);
  }

  public void info(String msg) {
    Level.INFO.log(logger, msg);
  }

  public void error(String msg) {
    Level.ERROR.log(logger, msg);
  }

  public void warn(String msg) {
    Level.WARN.log(logger, msg);
  }

  public void debug(String msg) {
    Level.DEBUG.log(logger, msg);
  }
}
