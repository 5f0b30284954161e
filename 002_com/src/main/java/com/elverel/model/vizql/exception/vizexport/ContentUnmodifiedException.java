/*
 * Empty checked exception that marks content as unmodified and has no message, cause or fields.
 */
package com.elverel.model.vizql.exception.vizexport;

public class ContentUnmodifiedException extends Exception
{

}
