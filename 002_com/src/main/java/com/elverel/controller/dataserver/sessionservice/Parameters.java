package com.elverel.controller.dataserver.sessionservice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named string parameters of a request to the data engine, in the order they were put.
 */
public class Parameters extends LinkedHashMap<String, String>
{
    private static final long serialVersionUID = 1L;

    public Parameters()
    {
    }

    /**
     * A copy that changes apart from the original.
     */
    public Parameters(Map<String, String> other)
    {
        super(other);
    }
}
