/*
 * Checks converted data update actions against the shapes the service accepts, throwing a
 * BadRequestRestException at the first problem. validate walks the list in order and dispatches
 * each action on its type: INSERT and REPLACE need a target table and no condition, while UPDATE,
 * UPSERT and DELETE need a target table and a condition. A condition either carries an args list,
 * walked as a tree whose join-operator nodes must have children, or is a leaf whose columns and
 * constant must form one of three allowed combinations.
 */
package com.elverel.api.rest.hyper.util;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateAction;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates the Hyper Data Update REST API request parameters.
 */

public final class HyperDataUpdateActionValidator
{

    /**
     * Stops at the first invalid action; actions after it are never examined.
     */
    public static void validate(List<HyperDataUpdateAction> actions)
    {
        actions.forEach(HyperDataUpdateActionValidator::checkDataUpdateAction);
    }

    private static void checkDataUpdateAction(HyperDataUpdateAction updateAction)
    {
        switch (updateAction.getAction())
        {
            case INSERT:
            case REPLACE:
                checkSourceTargetTable(updateAction);
                // These actions reject any condition, even one that would itself be valid.
                if (updateAction.getCondition() != null)
                {
                    throw new BadRequestRestException(
                        RestApiErrorResponseCode.OPERATION_NOT_SUPPORTED,
                        "errors.bad_request.detail.hyper_data_update.invalid_action_with_condition", null);
                }
                break;
            case UPDATE:
            case UPSERT:
            case DELETE:
                checkSourceTargetTable(updateAction);
                checkConditions(updateAction);
                break;
            // Any UpdateActionType value not listed above is reported as unsupported.
            default:
                throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                    "errors.bad_request.detail.hyper_data_update.unsupported_action", null, updateAction.getAction());
        }
    }

    private static void checkConditions(HyperDataUpdateAction updateAction)
    {
        if (updateAction.getCondition() == null)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.hyper_data_update.action_needs_condition", null,
                    updateAction.getAction());
        }
        checkCondition(updateAction.getCondition());
    }

    private static void checkCondition(HyperDataUpdateCondition condition)
    {
        // When args are present, the top-level operator and columns are not checked, only the
        // args. Without args, a join operator is rejected and any other operator must form a valid
        // leaf.
        if (condition.getArgs() != null && condition.getArgs().size() > 0)
        {
            checkArgs(condition.getArgs());
        }
        else
        {
            if (condition.getOp().isJoinOperator())
            {
                throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
                        "errors.bad_request.detail.hyper_data_update.operator_requires_args_list", null,
                        condition.getOp().getOp());
            }
            checkSupportedConditionVariations(condition);
        }
    }

    private static void checkArgs(List<HyperDataUpdateCondition> args)
    {
        // Works on a copy used as a queue, so removing items and appending children never changes
        // the condition's own list.
        List<HyperDataUpdateCondition> argsList = new ArrayList<>(args);
        while (!argsList.isEmpty())
        {
            HyperDataUpdateCondition arg = argsList.get(0);
            argsList.remove(0);
            // Join nodes are expanded breadth-first: for args [AND(x, y), z], AND is removed and x
            // and y are appended, giving [z, x, y], then z, x and y are checked as leaves.
            if (arg.getOp().isJoinOperator())
            {
                if (arg.getArgs() == null || arg.getArgs().size() == 0)
                {
                    throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
                            "errors.bad_request.detail.hyper_data_update.operator_requires_args_list", null,
                            arg.getOp());
                }
                argsList.addAll(arg.getArgs());
            }
            else
            {
                // A non-join arg is checked only as a leaf; any args it carries are not visited.
                checkSupportedConditionVariations(arg);
            }
        }
    }

    /**
     * Only the target table is required; source file, schema and table are not checked here.
     */
    private static void checkSourceTargetTable(HyperDataUpdateAction updateAction)
    {
        if (updateAction.getTargetTable() == null)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.hyper_data_update.target_table_missing", null,
                    updateAction.getAction());
        }
    }

    /**
     * Checks if the hyper data update condition is part of the supported list.
     * We only support below variations
     * <ul>
     * <li>sourceCol op const</li>
     * <li>sourceCol op targetCol</li>
     * <li>targetCol op const</li>
     * </ul>
     *
     * @param condition hyper data update condition
     */
    private static void checkSupportedConditionVariations(HyperDataUpdateCondition condition)
    {
        // Check for unsupported variation 1: both sourceCol and targetCol are not null and there exists a const condition.
        if (condition.getSourceCol() != null && condition.getTargetCol() != null
                && condition.getConst() != null)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.OPERATION_NOT_SUPPORTED,
                    "errors.bad_request.detail.hyper_data_update.unsupported_variation_1", null, condition.getOp());
        }

        // Check for unsupported variation 2: both sourceCol and targetCol are null
        if (condition.getSourceCol() == null && condition.getTargetCol() == null)
        {
            // A condition with no column set fails here as variation 2 even when the constant is
            // also missing, because this check runs before 3 and 4.
            throw new BadRequestRestException(RestApiErrorResponseCode.OPERATION_NOT_SUPPORTED,
                    "errors.bad_request.detail.hyper_data_update.unsupported_variation_2", null, condition.getOp());
        }

        // Check for unsupported variation 3: sourceCol and const are null
        if (condition.getSourceCol() == null && condition.getConst() == null)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.OPERATION_NOT_SUPPORTED,
                    "errors.bad_request.detail.hyper_data_update.unsupported_variation_3", null, condition.getOp());
        }

        // Check for unsupported variation 4: targetCol and const is null
        if (condition.getTargetCol() == null && condition.getConst() == null)
        {
            // The four checks leave exactly the three combinations listed above; sourceCol alone,
            // with no targetCol or const, ends here.
            throw new BadRequestRestException(RestApiErrorResponseCode.OPERATION_NOT_SUPPORTED,
                    "errors.bad_request.detail.hyper_data_update.unsupported_variation_4", null, condition.getOp());
        }
    }

}
