package com.elverel.tabadmin.service;

import com.elverel.service.ServiceEnvironment;

/**
 * Gives the environment of the service instance in question.
 */
@FunctionalInterface
public interface ICurrentServiceInstanceProvider {

    ServiceEnvironment getCurrentServiceEnvironment();
}
