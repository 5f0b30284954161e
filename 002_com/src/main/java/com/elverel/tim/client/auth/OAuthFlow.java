/*
 * Lists four OAuth flow kinds as plain constants without fields or behaviour.
 */
package com.elverel.tim.client.auth;

public enum OAuthFlow {
    accessCode, implicit, password, application
}
