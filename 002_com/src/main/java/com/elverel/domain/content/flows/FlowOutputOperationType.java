/*
 * Maps flow output operation types to int codes 0 through 3 and parses them back from ints or from
 * constant names.
 */
package com.elverel.domain.content.flows;

public enum FlowOutputOperationType {
    unknown(0),
    outputOperationTypeCreate(1),
    outputOperationTypeAppend(2),
    outputOperationTypeTruncate(3);

    private final int m_outputOperationType;

    FlowOutputOperationType(int outputOperationType) {
        m_outputOperationType = outputOperationType;
    }

    public int getValue() {
        return m_outputOperationType;
    }

    /**
     * Only 1, 2 and 3 map; any other int, including 0, throws IllegalArgumentException, so unknown
     * cannot be obtained here.
     */
    public static FlowOutputOperationType fromIntValue(int outputValue){
        switch (outputValue){
            case 1:
                return outputOperationTypeCreate;
            case 2:
                return outputOperationTypeAppend;
            case 3:
                return outputOperationTypeTruncate;
            default: throw new IllegalArgumentException("Unsupported output operation type: " + outputValue);
        }
    }

    /**
     * Uses Enum.valueOf, so the name must match a constant exactly, such as
     * outputOperationTypeAppend; other strings throw IllegalArgumentException.
     */
    public static FlowOutputOperationType fromStringValue(String name){
        return FlowOutputOperationType.valueOf(name);
    }
}
