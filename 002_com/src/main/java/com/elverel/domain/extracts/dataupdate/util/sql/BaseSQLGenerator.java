/*
 * Base class of the SQL generators: it holds the column list and the two table names, and turns a
 * condition tree into the text of a SQL WHERE expression. Subclasses build whole statements in
 * generate() and call generateCondition for their filter. That call recurses through NOT and join
 * nodes down to comparisons of two operands. The operands are written against the fixed aliases
 * target_tbl and source_tbl, so every subclass statement has to give its tables exactly those
 * aliases. Constants are checked and re-formatted by type, and each rejected input ends in a
 * server exception with an aborted status.
 */
package com.elverel.domain.extracts.dataupdate.util.sql;

import com.vallalor.hyperapi.Name;
import com.vallalor.hyperapi.Sql;
import com.vallalor.hyperapi.TableName;
import com.elverel.domain.extracts.dataupdate.DataUpdateErrorCode;
import com.elverel.domain.extracts.dataupdate.util.ConditionOperator;
import com.elverel.domain.extracts.dataupdate.util.ConstType;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateCondition;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateConstCondition;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

abstract class BaseSQLGenerator {

    /**
     * Column names that subclasses use for select lists and SET clauses; the list is stored as
     * passed in, not copied.
     */
    final List<Name> m_columns;
    final TableName m_targetTable;
    /**
     * May be null: the delete generator checks it to choose between a plain form and an EXISTS
     * form.
     */
    final TableName m_sourceTable;

    BaseSQLGenerator(List<Name> columns, TableName targetTable, TableName sourceTable) {
        this.m_columns = columns;
        this.m_targetTable = targetTable;
        this.m_sourceTable = sourceTable;
    }

    /**
     * Returns the statements in the order they must be executed; some subclasses return more than
     * one.
     */
    abstract List<String> generate();

    /**
     * Recursive: a NOT node wraps its only child in not (...), and a join node joins each
     * parenthesised child with the operator's text, so nested trees keep their grouping. A join
     * node with children c1 and c2 and operator text X gives (c1) X (c2).
     */
    String generateCondition(HyperDataUpdateCondition condition) {
        String ret;
        if (condition.getOp() == ConditionOperator.NOT) {
            // NOT takes exactly one child; a null list or a list of any other size is rejected
            // before recursing.
            if (condition.getArgs() == null || condition.getArgs().size() != 1) {
                throw new TableauServerException(
                        DataUpdateErrorCode.BAD_ARGUMENTS_FOR_NOT,
                        "Please, provide an argument list of size one for not condition",
                        new ServerStatusInfo(new TableauErrorCode(-1030962645),
                                TableauErrorSource.Client, TableauStatusCode.ABORTED));
            }
            ret = String.format("not (%s)", generateCondition(condition.getArgs().get(0)));
        } else if (condition.getOp().isJoinOperator()) {
            ret = condition.getArgs().stream()
                    .map(n -> "(" + generateCondition(n) + ")")
                    .collect(Collectors.joining(" " + condition.getOp().getOp() + " "));
        } else {
            // Operands are collected in a fixed order (target column, source column, constant), so
            // the target side comes first whenever it is present.
            List<String> operands = new ArrayList<>();
            if (StringUtils.isNotEmpty(condition.getTargetCol())) {
                operands.add(String.format("target_tbl.%s", new Name(condition.getTargetCol())));
            }
            if (StringUtils.isNotEmpty(condition.getSourceCol())) {
                operands.add(String.format("source_tbl.%s", new Name(condition.getSourceCol())));
            }
            // Only IS lets a constant be NULL, since IS is rendered as IS NOT DISTINCT FROM, which
            // treats two NULLs as equal.
            if (condition.getConst() != null) {
                operands.add(formatConstCondition(condition.getConst(),
                        condition.getOp() == ConditionOperator.IS));
            }
            // Exactly two of the three operand sources must be set: a target column plus a
            // constant passes, while a target column, a source column and a constant together give
            // three operands and fail.
            if (operands.size() != 2) {
                throw new TableauServerException(
                        DataUpdateErrorCode.BAD_ARGUMENTS_FOR_COMPARISON,
                        "Please provide exactly 2 operands for the condition",
                        new ServerStatusInfo(new TableauErrorCode(68765509),
                                TableauErrorSource.Client, TableauStatusCode.ABORTED));
            }
            // Runs after the count check, so a wrong operand count is reported first; LIKE,
            // NOT_LIKE and HAS must have a STRING constant.
            if ((condition.getOp() == ConditionOperator.LIKE ||
                    condition.getOp() == ConditionOperator.NOT_LIKE ||
                    condition.getOp() == ConditionOperator.HAS)
                    && (condition.getConst() == null ||
                    condition.getConst().getType() != ConstType.STRING)) {
                throw new TableauServerException(
                        DataUpdateErrorCode.BAD_ARGUMENTS_FOR_LIKE_HAS,
                        String.format("%s operator should have a constant string as operand", condition.getOp().getOp()),
                        new ServerStatusInfo(new TableauErrorCode(274857438),
                                TableauErrorSource.Client, TableauStatusCode.ABORTED));
            }
            // HAS searches for the second operand inside the first, producing (POSITION(<constant>
            // IN target_tbl.<column>)<>0), which is true when the constant occurs anywhere in the
            // column value.
            if (condition.getOp() == ConditionOperator.HAS) {
                ret = String.format("(POSITION(%s IN %s)<>0)", operands.get(1), operands.get(0));
            } else {
                ret = String.format("%s %s %s", operands.get(0), formatConditionOp(condition.getOp()), operands.get(1));
            }
        }
        return ret;
    }

    private String formatConditionOp(ConditionOperator operator) {
        // IS is the only operator whose text is replaced; every other operator uses its own SQL
        // text.
        if (operator == ConditionOperator.IS) {
            return "IS NOT DISTINCT FROM";
        }
        return operator.getSqlText();
    }

    /**
     * Each case either returns a SQL literal or sets the message, code and cause and falls through
     * to the single throw at the end. Definite assignment guarantees that errorCode is set on
     * every path that reaches the throw.
     */
    private String formatConstCondition(HyperDataUpdateConstCondition constCondition, boolean allowNulls) {
        String errorMsg = null;
        Exception cause = null;
        DataUpdateErrorCode errorCode;
        if (constCondition.getValue() == null) {
            if (allowNulls) {
                return "NULL";
            } else {
                errorMsg = "NULLS are not allowed with this operation";
                errorCode = DataUpdateErrorCode.BAD_CONST_UNEXPECTED_NULL;
            }
        } else {
            switch (constCondition.getType()) {
                case INTEGER:
                    try {
                        // Parsing and re-printing normalises the text and accepts only plain ints:
                        // "+007" becomes 7, while a value beyond the int range fails.
                        int i = Integer.parseInt(constCondition.getValue());
                        return Integer.toString(i);
                    } catch (NumberFormatException e) {
                        cause = e;
                        errorMsg = String.format("Bad integer provided: %s", constCondition.getValue());
                        errorCode = DataUpdateErrorCode.BAD_CONST_INTEGER;
                    }
                    break;
                case DOUBLE:
                    try {
                        double d = Double.parseDouble(constCondition.getValue());
                        // parseDouble accepts NaN and Infinity, which are rejected here; finite
                        // input is re-printed, so 1e3 becomes 1000.0.
                        if (!Double.isFinite(d)) {
                            throw new NumberFormatException("Non-finite double: " + constCondition.getValue());
                        }
                        return Double.toString(d);
                    } catch (NumberFormatException e) {
                        cause = e;
                        errorMsg = String.format("Bad double provided: %s", constCondition.getValue());
                        errorCode = DataUpdateErrorCode.BAD_CONST_DOUBLE;
                    }
                    break;
                case STRING:
                    // Strings go through the library's string-literal escaping rather than being
                    // quoted by hand.
                    return Sql.escapeStringLiteral(constCondition.getValue());
                case BOOLEAN:
                    // parseBoolean never fails: only a case-insensitive true gives TRUE, and any
                    // other text, including yes or 1, gives FALSE.
                    boolean v = Boolean.parseBoolean(constCondition.getValue());
                    if (v) {
                        return "TRUE";
                    } else {
                        return "FALSE";
                    }
                case DATETIME:
                    try {
                        // Only ISO-8601 text that carries an offset parses; a local date-time with
                        // no offset is reported as a bad datetime.
                        ZonedDateTime dateTime = ZonedDateTime.parse(constCondition.getValue());
                        // The ISO-8601 input is written back as an offset date-time, without any
                        // region identifier, before it is quoted.
                        return String.format("TIMESTAMP WITH TIME ZONE '%s'", dateTime.toOffsetDateTime());
                    } catch (DateTimeParseException e) {
                        cause = e;
                        errorMsg = String.format("Bad datetime provided: %s", constCondition.getValue());
                        errorCode = DataUpdateErrorCode.BAD_CONST_TIMESTAMP;
                    }
                    break;
                // Reached for a type the switch does not list; there is no cause exception in this
                // case.
                default:
                    errorMsg = "Unknown const type";
                    errorCode = DataUpdateErrorCode.BAD_CONST_UNKNOWN_TYPE;
            }
        }
        throw new TableauServerException(errorCode, errorMsg,
                new ServerStatusInfo(new TableauErrorCode(182375225),
                        TableauErrorSource.Client,
                        TableauStatusCode.ABORTED),
                cause);
    }
}
