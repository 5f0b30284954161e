/*
 * Declares a public class with no fields, methods or explicit constructors.
 */
package com.elverel.domain.user;

public class UserChange {
}
