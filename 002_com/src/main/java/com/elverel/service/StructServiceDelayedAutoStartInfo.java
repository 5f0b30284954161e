package com.elverel.service;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.Winsvc;

/**
 * Extension to set a default automatic start to be delayed.
 */
@Structure.FieldOrder({"fDelayedAutostart"})
public class StructServiceDelayedAutoStartInfo extends Winsvc.ChangeServiceConfig2Info {
    // A nonzero value, here 1 (TRUE), asks Windows for a delayed automatic start.
    public int fDelayedAutostart = 1;
}
