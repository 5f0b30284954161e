package com.elverel.model.vizql.service.command;

/**
 * The reply of a viz engine command, as the engine's JSON text.
 */
public class CommandResponse
{
    public final String jsonResult;

    public CommandResponse(String jsonResult)
    {
        this.jsonResult = jsonResult;
    }
}
