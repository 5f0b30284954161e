/*
 * Pairs a view identifier with its encoded fields string.
 */
package com.elverel.recommendations.datamonitoring.interfaces;

import com.elverel.recommendations.datamonitoring.ViewIdentifier;

public interface IViewLayout {
    ViewIdentifier getViewIdentifier();

    String getEncodedFields();
}
