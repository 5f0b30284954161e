/*
 * Empty checked exception that marks sheet images as disabled and holds no data.
 */
package com.elverel.model.vizql.exception.vizexport;

public class SheetImageDisabledException extends Exception
{

}
