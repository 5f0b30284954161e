/*
 * Read-only keychain entry: its id, username and database class.
 */
package com.elverel.domain.content;

public interface IKeychainEntry {
    int getId();
    String getUsername();
    String getDbClass();
}
