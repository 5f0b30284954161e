/*
 * Contract for something that runs a service through one call.
 */
package com.elverel.service;

public interface IServiceRunner
{
    void run();
}
