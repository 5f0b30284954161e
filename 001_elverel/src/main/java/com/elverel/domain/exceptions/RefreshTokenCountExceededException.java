/*
 * Has only the implicit constructor, so DomainException's no-argument constructor sets the code to
 * NONE.
 */
package com.elverel.domain.exceptions;

public class RefreshTokenCountExceededException extends DomainException {}
