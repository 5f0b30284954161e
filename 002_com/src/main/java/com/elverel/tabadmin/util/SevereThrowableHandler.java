package com.elverel.tabadmin.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ends the process when a throwable shows the virtual machine can no longer be trusted (out of
 * memory, internal error, stack overflow): the process supervisor starts it anew.
 */
public final class SevereThrowableHandler {
    private static final Logger s_logger = LoggerFactory.getLogger(SevereThrowableHandler.class);
    static final int EXIT_CODE = 1;

    private SevereThrowableHandler() {
    }

    /** Halts the process when the throwable, or one of its causes, is a virtual machine error. */
    public static void terminateProcessOnError(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof VirtualMachineError) {
                try {
                    s_logger.error("Severe error; terminating the process.", t);
                } finally {
                    Runtime.getRuntime().halt(EXIT_CODE);
                }
            }
        }
    }
}
