/*
 * Describes what a flow run executes: the flow, whether all outputs run or only the listed output
 * step ids, per-step parameters keyed by step id, whether the run is incremental, and how the run
 * was started.
 */
package com.elverel.domain.content.flows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IFlowRunSpec {
    int getId();

    String getLuid();

    IFlow getFlow();

    boolean getRunAllOutputs();

    List<Integer> getOutputStepIds();

    Map<Integer, FlowRunSpecOutputStepParams> getRunSpecOutputParams();

    TriggerType getTriggerType();

    /**
     * Boxed, so besides true and false it can be null.
     */
    Boolean getIsIncremental();

    /**
     * Scheduled is stored as 0 and AdHoc as 1.
     */
    @SuppressWarnings({"MemberCanBePrivate", "unused"})
    enum TriggerType {
        Scheduled(0),
        AdHoc(1);

        private int m_value;
        public static final Map<Integer, TriggerType> INT_TO_TRIGGER_TYPE;

        static {
            INT_TO_TRIGGER_TYPE = new HashMap<>();
            INT_TO_TRIGGER_TYPE.put(0, Scheduled);
            INT_TO_TRIGGER_TYPE.put(1, AdHoc);
        }

        TriggerType(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }

        // Throws IllegalArgumentException for any value other than 0 or 1, while
        // INT_TO_TRIGGER_TYPE.get returns null for such a value, so callers choose between an
        // exception and a null check.
        public static TriggerType fromIntValue(int value) {
            switch (value) {
                case 0:
                    return Scheduled;
                case 1:
                    return AdHoc;
                default:
                    throw new IllegalArgumentException("Unsupported trigger type: " + value);
            }
        }
    }
}
