package com.elverel.service.status;

/**
 * How a service's manifest says its status is asked for.
 */
public enum StatusQueryDataType {
    THRIFT,
    HTTP
}
