package com.elverel.nativeapi.commands;

/**
 * The known core parameter IDs
 *
 */
public final class CoreParamId
{
    /**
     * This param ID signifies that the values come from integerRLE.
     */
    public final static int integerRLE = 3;

    /**
     * This param ID signifies that the values come from unsignedIntegerRLE.
     */
    public final static int unsignedIntegerRLE = 6;

    /**
     * This param ID signifies that the values come from floatRLE.
     */
    public final static int floatRLE = 9;
    /**
     * This param ID signifies the parameter type.
     */
    public final static int parameterID = 11;
    
}
