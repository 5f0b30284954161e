/*
 * Holds the record for the UpdateName operation: one name, serialized as "name" inside "data".
 */
package com.elverel.frameworks.monitoringshim.logv1;

public class UpdateNameLog implements ILogFormat {
    public static final String OPERATION = "UpdateName";

    private String name;

    public UpdateNameLog(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getOperationName() {
        return OPERATION;
    }
}
