package com.elverel.domain.online.sidecar;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;

/**
 * By contract, a disabled service gives an empty string from getJavaScript, not null. isEnabled
 * tells a disabled service apart from one that simply produced nothing.
 */
public interface ISidecarScriptService
{
    /**
     * Returns <code>true</code> if <code>getJavaScript</code> can be expected to return a Sidecar marketing script.
     *
     * @return <code>true</code> if <code>getJavaScript</code> can be expected to return a Sidecar marketing script.
     */
    boolean isEnabled();

    /**
     * Returns a JavaScript snippet used to call Sidecar.
     *
     * @param authenticatedUser optional Tableau user for which this script is being generated
     * @param marketingJsName the Javascript name for the event to process
     * @return a JavaScript snippet used to call Sidecar if enabled; an empty string otherwise
     */
    String getJavaScript(Optional<IAuthenticatedUser> authenticatedUser, String marketingJsName);
}
