package com.elverel.domain.user.auth;

/**
 * Base type for the different ways to authenticate.
 */
public class Credential {
 
}
