/*
 * JSON shape of the has-data support reply, whose flag arrives as an integer rather than a
 * boolean.
 */
package com.elverel.nativeapi.commands;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IsHasDataSupportedResult
{
  @JsonProperty("isHasDataSupported")
  public int isHasDataSupported;
}
