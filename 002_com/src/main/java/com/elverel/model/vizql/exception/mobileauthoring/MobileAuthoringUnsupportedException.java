/*
 * Empty checked exception that marks mobile authoring as unsupported and carries no message or
 * data.
 */
package com.elverel.model.vizql.exception.mobileauthoring;

public class MobileAuthoringUnsupportedException extends Exception
{

}
