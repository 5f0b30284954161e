package com.elverel.tabproc.dll;

/**
 * The constants of the task library's module, which its classes implement. The program reads none
 * of them, so none are listed.
 */
public interface TaskConstants {
}
