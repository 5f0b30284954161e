/*
 * Base class that hands controller commands to a shared CommandAdorner, so subclasses run them
 * through one path instead of calling commands directly.
 */
package com.vallalor.datacomposition.controller;

import com.vallalor.datacomposition.controller.command.CommandAdorner;
import com.vallalor.datacomposition.controller.command.CommandBase;

/**
 * Base of the controllers: runs their commands through the {@link CommandAdorner}.
 */
public abstract class ControllerBase {
    private final CommandAdorner m_commandAdorner;

    protected ControllerBase(CommandAdorner commandAdorner) {
        m_commandAdorner = commandAdorner;
    }

    /**
     * Returns whatever the adorner returns and lets its exceptions pass unchanged.
     */
    protected <ContextT, ResultT> ResultT executeWithResult(CommandBase<ContextT, ResultT> command, ContextT context) {
        return m_commandAdorner.executeWithResult(command, context);
    }
}
