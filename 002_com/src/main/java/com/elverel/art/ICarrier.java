package com.elverel.art;

import java.util.List;
import java.util.Map;

/**
 * Carries an activity context across a process boundary, as headers of a request.
 */
public interface ICarrier
{
    /** The carried values by name; a name may have several values. */
    Map<String, List<String>> getAttributes();

    /** Sets a value to carry. */
    void put(String key, String val);
}
