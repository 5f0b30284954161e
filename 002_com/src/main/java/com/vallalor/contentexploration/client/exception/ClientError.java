package com.vallalor.contentexploration.client.exception;

/**
 * What the content exploration service said was wrong with a request.
 */
public enum ClientError {
    /** The request named a field that the content type does not have. */
    UNKNOWN_FIELD,
    /** The request was malformed otherwise. */
    BAD_REQUEST,
    /** The caller may not do what it asked. */
    NOT_AUTHORIZED,
    /** What the request is about does not exist. */
    NOT_FOUND,
    /** The request conflicts with the current state (as an older version of content). */
    CONFLICT,
    /** The service failed. */
    SERVER_ERROR
}
