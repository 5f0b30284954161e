package com.elverel.service.control;

import com.elverel.service.ServiceEnvironment;

/**
 * Makes the control app of one service for the environment that the control app's main found.
 */
public interface ControlServiceAppFactory {
    ControlServiceApp newInstance(ServiceEnvironment environment);
}
