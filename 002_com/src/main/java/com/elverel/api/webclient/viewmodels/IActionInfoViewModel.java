/*
 * Reports an action's progress and outcome; Jackson writes the response verbatim as raw JSON.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonRawValue;

public interface IActionInfoViewModel {
    String getId();

    String getType();

    String getState();

    int getPercentComplete();

    @JsonRawValue
    String getResponse();

    boolean isSucceeded();
}
