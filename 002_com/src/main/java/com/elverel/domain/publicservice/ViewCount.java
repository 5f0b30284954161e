/*
 * Immutable view hit totals over four ranges, returned by the DAO after each recorded view; the
 * SQS recorder reads allTime to limit notifications.
 */
package com.elverel.domain.publicservice;

public class ViewCount
{
    public final long allTime;
    public final long yearly;
    public final long monthy;
    public final long daily;

    public ViewCount(final long allTime,
                     final long yearly,
                     final long monthy,
                     final long daily)
    {
        this.allTime = allTime;
        this.yearly = yearly;
        this.monthy = monthy;
        this.daily = daily;
    }
}
