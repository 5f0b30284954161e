/*
 * Per-command hooks: preProcess returns the params and postProcess the result, each passed through
 * or replaced.
 */
package com.elverel.model.vizql.service.command;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;

public interface ICommandInterceptor {

    CommandParams preProcess(CommandParams params);

    VizqlWorkerCommand.CommandResult postProcess(CommandParams params,
            VizqlWorkerCommand.CommandResult result);

    void postFinally(CommandParams params);

}
