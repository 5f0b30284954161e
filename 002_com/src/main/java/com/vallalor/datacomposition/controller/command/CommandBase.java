package com.vallalor.datacomposition.controller.command;

/**
 * A unit of work run by a controller: {@link #doExecute} does the work for one context and
 * {@link #doGetResult} hands back what it produced. Commands hold their result between the two
 * calls, so each execution uses its own instance.
 *
 * @param <ContextT> what the command works on
 * @param <ResultT>  what it produces
 */
public abstract class CommandBase<ContextT, ResultT> {

    protected abstract void doExecute(ContextT context);

    protected abstract ResultT doGetResult();

    /** Whether the command only reads. */
    public boolean isQuery() {
        return false;
    }

    /** Runs the command and gives its result. */
    public ResultT executeWithResult(ContextT context) {
        doExecute(context);
        return doGetResult();
    }
}
