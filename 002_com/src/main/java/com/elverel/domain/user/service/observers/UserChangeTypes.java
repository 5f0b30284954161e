package com.elverel.domain.user.service.observers;

/**
 * What happened to a user.
 */
public enum UserChangeTypes {
    CREATE,
    UPDATE,
    DELETE
}
