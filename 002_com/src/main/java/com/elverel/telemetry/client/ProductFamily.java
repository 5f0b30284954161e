package com.elverel.telemetry.client;

/** The kind of deployment the events come from. */
public enum ProductFamily
{
    /** A server installed and run by the customer. */
    SERVER,
    /** The hosted service. */
    ONLINE
}
