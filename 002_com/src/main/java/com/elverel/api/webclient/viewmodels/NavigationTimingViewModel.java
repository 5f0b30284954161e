package com.elverel.api.webclient.viewmodels;

/**
 * The navigation timing of a page load in the browser, each a time in milliseconds, as the client
 * reports it.
 */
public class NavigationTimingViewModel
{
    public long navigationStart;
    public long redirectStart;
    public long redirectEnd;
    public long fetchStart;
    public long domainLookupStart;
    public long domainLookupEnd;
    public long connectStart;
    public long secureConnectionStart;
    public long connectEnd;
    public long requestStart;
    public long responseStart;
    public long responseEnd;
    public long domLoading;
    public long domContentLoadedEventStart;
    public long domComplete;
    public long loadEventStart;
    public long loadEventEnd;
}
