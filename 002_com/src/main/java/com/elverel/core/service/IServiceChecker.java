package com.elverel.core.service;

/** Tells whether a service this process depends on answers. */
public interface IServiceChecker
{
    boolean isReady();
}
