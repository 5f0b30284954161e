package com.elverel.jna.win32;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.win32.W32APIOptions;

/**
 * The kernel32 calls that the services use beyond JNA's {@link Kernel32}.
 */
public interface Kernel32Ext extends Kernel32 {

    Kernel32Ext INSTANCE = Native.load("kernel32", Kernel32Ext.class, W32APIOptions.DEFAULT_OPTIONS);

    boolean WaitNamedPipe(String name, int timeout);
}
