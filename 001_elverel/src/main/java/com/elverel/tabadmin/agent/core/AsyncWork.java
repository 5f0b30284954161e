/*
 * Runs execute on a new thread with the given name. A false result starts another thread under the
 * same name, so the work repeats until it returns true or throws.
 */
package com.elverel.tabadmin.agent.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AsyncWork {

    private static Logger s_logger = LoggerFactory.getLogger(AsyncWork.class);

    public abstract boolean execute() throws Exception;

    public void start(final String name) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!execute()) {
                        start(name);
                    }
                } catch (Exception exc) {
                    // An exception ends the retries, and it is only logged here.
                    s_logger.error("Unreported exception from worker.", exc);
                }
            }
        }, name).start();
    }
}
