/*
 * Supplies a SystemServiceManagerCommands object through one method.
 */
package com.elverel.service;

public interface ICommandsHook
{
    SystemServiceManagerCommands executingCommandClassHook();
}
