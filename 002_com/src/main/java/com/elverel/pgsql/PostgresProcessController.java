/*
 * Runs one PostgreSQL process action chosen by a command word. Command.fromString maps the word
 * case-insensitively to PRIMARY, SECONDARY or STOP, and run executes it inside an anonymous
 * DatabaseInstance subclass bound to the service environment. Starting a primary or secondary
 * calls handleCompletion on the started instance before run returns.
 */
package com.elverel.pgsql;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.elverel.db.maintenance.DatabaseInstance;
import com.elverel.service.ServiceEnvironment;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PostgresProcessController {
  private static final Logger LOGGER = LoggerFactory.getLogger(PostgresProcessController.class);

  private final ServiceEnvironment m_environment;

  enum Command {
    PRIMARY,
    SECONDARY,
    STOP;

    private static Map<String, Command> s_stringToCommandMap;

    static {
      // Case-insensitive keys make "primary", "Primary" and "PRIMARY" all map to PRIMARY; key
      // order is sorted, so the error text lists "PRIMARY, SECONDARY, STOP".
      s_stringToCommandMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      for (Command cmd : Command.values()) {
        s_stringToCommandMap.put(cmd.name(), cmd);
      }
    }

    public static Command fromString(String value) {
      if (s_stringToCommandMap.containsKey(value)) {
        return s_stringToCommandMap.get(value);
      }
      // Any unmatched word, including an empty string, ends here.
      throw new RuntimeException("Invalid operation. Valid operations [" + Joiner.on(", ").join(s_stringToCommandMap.keySet()) + "]");
    }
  }

  PostgresProcessController(ServiceEnvironment environment) {
    // A null environment fails immediately with NullPointerException instead of later inside
    // DatabaseInstance.
    Preconditions.checkNotNull(environment);

    m_environment = environment;
  }

  public void run(final Command command) {
    LOGGER.info("Running postgres with command {}", command.name());

    new DatabaseInstance(m_environment) {
      public void run() {
        // Each of the three Command values has a case, so every parsed command performs exactly
        // one action.
        switch (command) {
          case PRIMARY:
            DatabaseInstance.RunningInstance primaryInstance = startPrimary();
            primaryInstance.handleCompletion();
            break;
          case SECONDARY:
            DatabaseInstance.RunningInstance secondaryInstance = startSecondary();
            secondaryInstance.handleCompletion();
            break;
          case STOP:
            this.stop();
        }
      }
    }.run();
  }
}
