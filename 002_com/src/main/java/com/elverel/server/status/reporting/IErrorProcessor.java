package com.elverel.server.status.reporting;

/**
 * Receives every status that the error reporter fans out.
 */
public interface IErrorProcessor {

    void process(ServerStatusInfo statusInfo);
}
