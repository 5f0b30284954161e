package com.elverel.tabadmin.agent.util.filesystem;

/**
 * Names the two accounts a permission set can apply to.
 */
public enum AccountType {
    RUNAS_USER,
    INSTALLATION_USER
}
