package com.elverel.nativeapi.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * The known core parameter IDs and their textual equivalents
 *
 */
public final class CoreParamsVerbose
{
    /**
     * Same ids and strings as CoreParams. Each put replaces any earlier entry for that id.
     */
    private static void AddParams0(Map<Integer, String> coreParams)
    {
        coreParams.put(CoreParamId.integerRLE, s_integerRLE);
        coreParams.put(CoreParamId.unsignedIntegerRLE, s_unsignedIntegerRLE);
        coreParams.put(CoreParamId.floatRLE, s_floatRLE);
        coreParams.put(CoreParamId.parameterID, s_parameterID);
    }

    private static Map<Integer, String> CreateParamsNameMap()
    {
        Map<Integer, String> coreParams = new HashMap<Integer, String>();
        AddParams0(coreParams);
        return coreParams;
    }

    /**
     * Initialized ahead of the constants below. Since they are compile-time constants, their
     * values are already in place when this map is built.
     */
    public static final Map<Integer, String> paramNames = CreateParamsNameMap();
            
    /**
     * This param signifies that the values come from integerRLE.
     */
    public final static String s_integerRLE = "intRle";

    /**
     * This param signifies that the values come from unsignedIntegerRLE.
     */
    public final static String s_unsignedIntegerRLE = "uintRle";

    /**
     * This param signifies that the values come from floatRLE.
     */
    public final static String s_floatRLE = "floatRle";
    
    /**
     * This param signifies the parameter type.
     */
    public final static String s_parameterID = "paramType";	
}
