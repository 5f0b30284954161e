/*
 * Exposes a list of allowed class names as one public final field, stored without copying.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class AllowedClassesViewModel
{
    public final List<String> allowedClasses;

    public AllowedClassesViewModel(final List<String> allowedClasses)
    {
        this.allowedClasses = allowedClasses;
    }
}
