/*
 * Wraps each command run in an OperationMonitor that starts just before the command and ends as
 * succeeded or failed after it.
 */
package com.vallalor.datacomposition.controller.command;

import com.vallalor.datacomposition.monitoring.OperationMonitor;
import com.vallalor.datacomposition.monitoring.OperationMonitorFactory;

/**
 * Runs commands inside an operation monitor, so each run is timed and its outcome logged.
 */
public class CommandAdorner {
    private final OperationMonitorFactory m_operationMonitorFactory;

    public CommandAdorner(OperationMonitorFactory operationMonitorFactory) {
        m_operationMonitorFactory = operationMonitorFactory;
    }

    public <ContextT, ResultT> ResultT executeWithResult(CommandBase<ContextT, ResultT> command, ContextT context) {
        // The monitor takes the command's simple class name, which is empty for an anonymous
        // command class.
        final OperationMonitor monitor = m_operationMonitorFactory.start(command.getClass().getSimpleName());
        try {
            final ResultT result = command.executeWithResult(context);
            monitor.succeeded();
            return result;
        } catch (RuntimeException | Error e) {
            monitor.failed(e);
            throw e;
        }
    }
}
