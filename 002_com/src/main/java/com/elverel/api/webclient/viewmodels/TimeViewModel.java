package com.elverel.api.webclient.viewmodels;

import java.util.Date;

/**
 * A point in time; null when there is none.
 */
public class TimeViewModel
{
    public final Date time;

    public TimeViewModel(Date time)
    {
        this.time = time;
    }
}
