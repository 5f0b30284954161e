/*
 * Request fields for authorizing a view: authentication mode, connection attributes, credentials
 * and reuse options.
 */
package com.elverel.model.vizql.service.viewer;

import java.util.Map;

public class AuthorizeViewParams
{
    public String authentication;
    public Map<String, String> connection;
    public boolean reuse;
    public boolean reuseForever;
    public String username;
    public String password;
    public String cryptedPassword;
    public boolean oauthrequest;
    public boolean allowUsingEphemeralKeychain;
}
