package com.elverel.recommendations.util;

import java.util.List;

public class RecommendationsWorkerHelper {
    /**
     * Extracts a list of objects from the arguments variadic input to execute()
     * functions on recommendations worker classes.
     */
    public static Object[] getObjectsFromBackgroundJobArgs(Object... args) {
        // Only the first argument is read, and it must be a List. No arguments or a null first
        // argument yields an empty array.
        if (args.length == 0 || args[0] == null) {
            return new Object[0];
        } else {
            List<Object> argsAsList = (List<Object>)args[0];
            return argsAsList.toArray();
        }
    }
}
