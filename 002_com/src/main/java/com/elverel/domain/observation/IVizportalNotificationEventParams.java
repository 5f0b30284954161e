package com.elverel.domain.observation;

// Marker interface for the parameters published together with a topic event.
public interface IVizportalNotificationEventParams
{
}
