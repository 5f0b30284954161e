/*
 * Writes a command result out as a response; write may throw any Exception.
 */
package com.elverel.model.vizql.service.command;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;

public interface IHttpResponseWriter {

    void write(VizqlWorkerCommand.CommandResult commandResult) throws Exception;
}
