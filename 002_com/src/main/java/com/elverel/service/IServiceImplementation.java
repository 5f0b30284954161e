/*
 * Contract for a service body with start and stop calls.
 */
package com.elverel.service;

public interface IServiceImplementation
{
    void start();

    void stop();
}
