/*
 * Two constants whose lowercase names, current and all, are their text form.
 */
package com.elverel.api.rest.util;

public enum RestApiSessionScopeType  {
    current,
    all;
}
