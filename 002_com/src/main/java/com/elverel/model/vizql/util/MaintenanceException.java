package com.elverel.model.vizql.util;

import com.elverel.model.vizql.exception.VizqlException;

/**
 * The server is in maintenance mode and serves no views to this user.
 */
public class MaintenanceException extends VizqlException
{
    private static final long serialVersionUID = 1;

    public MaintenanceException()
    {
        super("The server is in maintenance mode.");
    }
}
