/*
 * Signals that no license was found, always with the same fixed message.
 */
package com.elverel.model.vizql.exception;

public class NoLicenseException extends VizqlException
{
    public NoLicenseException()
    {
        super("No License Found.");
    }
}
