/*
 * Exposes interceptors grouped in lists under command key strings.
 */
package com.elverel.model.vizql.service.command;

import java.util.List;
import java.util.Map;

public interface IInterceptorRegistrationMap {

    Map<String, List<ICommandInterceptor>> getInterceptors();
}
