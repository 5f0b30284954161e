/*
 * Converts a REST update action view model into the domain HyperDataUpdateAction, copying the
 * source and target fields and building an optional condition tree. The public from method hands
 * the condition to the private overloads, which recurse: each condition converts its args list
 * element by element, plus its optional constant. The action, operator and constant type arrive as
 * strings and are parsed by the domain of methods; any IllegalArgumentException they raise is
 * rethrown as a BadRequestRestException with INVALID_PARAMETER_VALUE and the rejected value.
 */
package com.elverel.api.rest.hyper.util;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.DataUpdateActionType;
import com.elverel.api.rest.viewmodels.DataUpdateConditionType;
import com.elverel.api.rest.viewmodels.DataUpdateConstConditionType;
import com.elverel.domain.extracts.dataupdate.util.ConditionOperator;
import com.elverel.domain.extracts.dataupdate.util.ConstType;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateAction;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateCondition;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateConstCondition;
import com.elverel.domain.extracts.dataupdate.util.UpdateActionType;

import java.util.List;
import java.util.stream.Collectors;

public final class DataUpdateActionTypeConverter
{
    /**
     * A missing action name is rejected with BAD_REQUEST before any parsing, so a missing action
     * and an unknown one are reported with different codes.
     */
    public static HyperDataUpdateAction from(DataUpdateActionType action)
    {
        HyperDataUpdateAction updateAction = new HyperDataUpdateAction();
        try
        {
            if (action.getAction() == null)
            {
                throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.hyper_data_update.action_missing", null);
            }
            updateAction.setAction(UpdateActionType.of(action.getAction()));
        }
        catch (IllegalArgumentException e)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                    "errors.bad_request.detail.hyper_data_update.unsupported_action", e, action.getAction());
        }
        // The remaining fields are copied as given; the condition comes back null when the request
        // has none.
        return updateAction.setSourceFile(action.getSourceFile())
            .setSourceSchema(action.getSourceSchema())
            .setSourceTable(action.getSourceTable())
            .setTargetSchema(action.getTargetSchema())
            .setTargetTable(action.getTargetTable())
            .setCondition(from(action.getCondition()));
    }

    private static HyperDataUpdateCondition from(DataUpdateConditionType condition)
    {
        if (condition == null)
        {
            return null;
        }
        HyperDataUpdateCondition cond = new HyperDataUpdateCondition();
        try
        {
            cond.setOp(ConditionOperator.of(condition.getOp()));
        }
        catch (IllegalArgumentException e)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                "errors.bad_request.detail.hyper_data_update.unsupported_operator", e, condition.getOp());
        }
        return cond.setSourceCol(condition.getSourceCol())
            .setTargetCol(condition.getTargetCol())
            .setArgs(getArgsList(condition.getArgs()))
            .setConst(from(condition.getConst()));
    }

    private static List<HyperDataUpdateCondition> getArgsList(
            List<DataUpdateConditionType> args)
    {
        // An empty args list becomes null rather than an empty list, so later code sees the same
        // null for both cases.
        if (args == null || args.isEmpty())
        {
            return null;
        }

        // The method reference resolves to the condition overload, so each arg is converted
        // recursively, and nested args recurse again to any depth.
        return args.stream().map(DataUpdateActionTypeConverter::from).collect(Collectors.toList());
    }

    private static HyperDataUpdateConstCondition from(DataUpdateConstConditionType constCondition)
    {
        if (constCondition == null)
        {
            return null;
        }
        try
        {
            // The type string is parsed and the value is passed as given; an unknown type surfaces
            // as unsupported_const_type with the raw type.
            return new HyperDataUpdateConstCondition(ConstType.of(constCondition.getType()), constCondition.getV());
        }
        catch (IllegalArgumentException e)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                "errors.bad_request.detail.hyper_data_update.unsupported_const_type", e, constCondition.getType());
        }
    }

}
