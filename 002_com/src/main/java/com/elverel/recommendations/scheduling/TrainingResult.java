/*
 * Maps the states of a training run to the integer codes 1 to 5 and back.
 */
package com.elverel.recommendations.scheduling;

public enum TrainingResult {
    InProgress(1), 
    Failed(2), 
    Interrupted(3), 
    Crashed(4), 
    Success(5)
    ;

    private final int m_value;

    private TrainingResult(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public static TrainingResult fromIntValue(int value) {
        switch (value) {
            case 1:
                return InProgress;
            case 2:
                return Failed;
            case 3:
                return Interrupted;
            case 4:
                return Crashed;
            case 5:
                return Success;
            default:
                // Unlike TrainerType, an unrecognised code such as 0 or 6 throws
                // IllegalArgumentException instead of falling back to a default value.
                throw new IllegalArgumentException("Unknown training result: " + value);
        }
    }
}
