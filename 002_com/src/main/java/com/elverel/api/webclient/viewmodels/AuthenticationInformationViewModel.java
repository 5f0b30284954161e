/*
 * Carries authentication configuration as a plain data holder with public mutable fields and no
 * logic. Callers fill in whichever fields apply, and the rest keep Java defaults: null for
 * references and false for primitive booleans.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * The model that represents authentication configuration information.
 */
public class AuthenticationInformationViewModel
{
    public String role;
    public String defaultUsername;
    public String connection;
    public String connectionType;
    public String connectionTypeDisplayName;
    public String authenticationMode;
    public String actionPath;
    public String databaseServer;
    public String databaseName;
    public String databaseFilename;
    public String databaseSchema;
    public String originalPath;
    public String message;
    public List<AllowedAuthenticationModeViewModel> allowedAuthenticationModes;
    
    public boolean isAuthoringSession;
    public boolean isOAuth;
    public boolean enableRememberPassword;
    public boolean rememberPasswordSelectedForDs;
    public String samlIdP;
    public boolean rememberPasswordsForever;

    public String modulus;
    public String exponent;

    public String resourceType;
    public String resourceId;

    public String associatedCredentialId;
    /**
     * The boxed fields here stay null until set, so an unset count or flag can be told apart from
     * zero or false.
     */
    public Integer oauthCredentialCount;
    public Boolean automaticallyAssociated;
    public OAuthCredentialTypeInfoViewModel oauthCredentialsTypeInfo;

    public String instanceURL;
}
