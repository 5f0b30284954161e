package com.elverel.domain.extracts.dataupdate.util;

import java.util.List;

/**
 * A condition of a data update action: an operator with either the conditions it joins (args) or
 * two operands among a target column, a source column and a constant. Setters return this.
 */
public class HyperDataUpdateCondition {
    private ConditionOperator m_op;
    private String m_targetCol;
    private String m_sourceCol;
    private HyperDataUpdateConstCondition m_const;
    private List<HyperDataUpdateCondition> m_args;

    public ConditionOperator getOp() {
        return m_op;
    }

    public HyperDataUpdateCondition setOp(ConditionOperator op) {
        m_op = op;
        return this;
    }

    public String getTargetCol() {
        return m_targetCol;
    }

    public HyperDataUpdateCondition setTargetCol(String targetCol) {
        m_targetCol = targetCol;
        return this;
    }

    public String getSourceCol() {
        return m_sourceCol;
    }

    public HyperDataUpdateCondition setSourceCol(String sourceCol) {
        m_sourceCol = sourceCol;
        return this;
    }

    public HyperDataUpdateConstCondition getConst() {
        return m_const;
    }

    public HyperDataUpdateCondition setConst(HyperDataUpdateConstCondition constCondition) {
        m_const = constCondition;
        return this;
    }

    public List<HyperDataUpdateCondition> getArgs() {
        return m_args;
    }

    public HyperDataUpdateCondition setArgs(List<HyperDataUpdateCondition> args) {
        m_args = args;
        return this;
    }
}
