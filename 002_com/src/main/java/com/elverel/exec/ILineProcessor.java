package com.elverel.exec;

/**
 * Receives the output of a process line by line; closed when the output ends.
 */
public interface ILineProcessor extends AutoCloseable
{
    void processLine(String line);
}
