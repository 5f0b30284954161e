/*
 * Builds one CommandAdorner over an OperationMonitorFactory that reads the UTC system clock, and
 * returns that same instance from every get() call. The published connection controller hands this
 * adorner to its base class.
 */
package com.elverel.domain.publishedconnection.controllers;

import com.vallalor.datacomposition.controller.command.CommandAdorner;
import com.vallalor.datacomposition.monitoring.OperationMonitorFactory;

import java.time.Clock;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandAdornerSupplier {
    private final CommandAdorner m_instance;

    @Autowired
    public CommandAdornerSupplier() {
        final OperationMonitorFactory operationMonitorFactory = new OperationMonitorFactory(Clock.systemUTC());
        m_instance = new CommandAdorner(operationMonitorFactory);
    }

    public CommandAdorner get() {
        return m_instance;
    }
}
