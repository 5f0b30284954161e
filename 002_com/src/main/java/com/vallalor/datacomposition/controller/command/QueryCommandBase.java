package com.vallalor.datacomposition.controller.command;

/**
 * A command that only reads.
 */
public abstract class QueryCommandBase<ContextT, ResultT> extends CommandBase<ContextT, ResultT> {

    @Override
    public boolean isQuery() {
        return true;
    }
}
