package com.elverel.model.vizql.service.command;

import com.fasterxml.jackson.databind.JsonNode;
import com.elverel.nativeapi.commands.ParamName;

/**
 * Each lookup first checks whether the session minimizes names. If it does, only the minified key
 * is tried. Otherwise the verbose key is tried first, then the camelCase key.
 */
public class InterceptorHelperUtil {

    /**
     * Gets the value for the specified doc param.
     * @param params the params.
     * @param docParamId the doc param id.
     * @return the doc param value.
     */
    public static String getDocParam(final CommandParams params, final int docParamId) {
        // Returns null when the param is absent under every key tried. With minimized names there
        // is no fallback key.
        String docParamValue = null;
        if (params.getVizqlSession().getNativeSession().GetBuilderVars().GetMinimizeNames()) {
            docParamValue = params.params.get(ParamName.getDocParamMinified(docParamId));
        } else {
            docParamValue = params.params.get(ParamName.getDocParamVerbose(docParamId));
            if (docParamValue == null) {
                docParamValue = params.params.get(ParamName.getDocParamCamelCase(docParamId));
            }
        }
        return docParamValue;
    }


    /**
     * Sets the value for the specified doc param.
     * @param params the params.
     * @param docParamId the doc param id.
     * @param value the doc param value.
     */
    public static void setDocParam(final CommandParams params, final int docParamId, final String value) {
        String docParamName = null;
        if (params.getVizqlSession().getNativeSession().GetBuilderVars().GetMinimizeNames()) {
            docParamName = ParamName.getDocParamMinified(docParamId);
        } else {
            docParamName = ParamName.getDocParamVerbose(docParamId);
            // The verbose name is kept only if a value already exists under it. So a new param on
            // a non-minimized session is always written under the camelCase name.
            String docParamValue = params.params.get(docParamName);
            if (docParamValue == null) {
                docParamName = ParamName.getDocParamCamelCase(docParamId);
            }
        }

        params.params.put(docParamName, value);
    }


    /**
     * Gets the integer value for the specified doc param or allows for it to be optional.
     * @param params the params.
     * @param docParamId the doc param id.
     * @param defaultValue the default value to be used if the param doesn't exist or is invalid.
     * @return the doc param value.
     */
    public static Integer getOptionalIntegerDocParam(final CommandParams params, final int docParamId, final int
            defaultValue) {
        // For example, "42" gives 42, while an absent param or "abc" gives defaultValue.
        Integer param = defaultValue;
        String paramStr = getDocParam(params, docParamId);
        if (paramStr != null) {
            try {
                param = Integer.parseInt(paramStr);
            } catch (NumberFormatException e) {
                // ignore and we will simply default to the default value
            }
        }
        return param;
    }


    /**
     * Gets the boolean value for the specified doc param or allows for it to be optional.
     * @param params the params.
     * @param docParamId the doc param id.
     * @param defaultValue the default value to be used if the param doesn't exist.
     * @return the doc param value.
     */
    public static Boolean getOptionalBooleanDocParam(final CommandParams params, final int docParamId,
            final Boolean defaultValue) {
        Boolean param = defaultValue;
        String paramStr = getDocParam(params, docParamId);
        if (paramStr != null) {
            // parseBoolean yields true only for "true", ignoring case. A present "yes" or "1"
            // gives false, not defaultValue.
            param = Boolean.parseBoolean(paramStr);

        }
        return param;
    }


    /**
     * Gets the value of the data param with the given id.
     * @param params the params.
     * @param dataParamId the data param id.
     * @return the data param value.
     */
    public static String getDataParam(final CommandParams params, final int dataParamId) {
        String docParamValue = null;
        if (params.getVizqlSession().getNativeSession().GetBuilderVars().GetMinimizeNames()) {
            docParamValue = params.params.get(ParamName.getDataParamMinified(dataParamId));
        } else {
            docParamValue = params.params.get(ParamName.getDataParamVerbose(dataParamId));
            if (docParamValue == null) {
                docParamValue = params.params.get(ParamName.getDataParamCamelCase(dataParamId));
            }
        }
        return docParamValue;
    }


    /**
     * Gets the name under which the data param with the given id appears in the command result.
     *
     * @param params the params.
     * @param response the command result.
     * @param dataParamId the data param id.
     * @return the data param name.
     */
    public static String getDataResponseParamName(final CommandParams params,
            final JsonNode response,
            final int dataParamId) {
        String dataParamName = null;
        if (params.getVizqlSession().getNativeSession().GetBuilderVars().GetMinimizeNames()) {
            dataParamName = ParamName.getDataParamMinified(dataParamId);
        } else {
            dataParamName = ParamName.getDataParamVerbose(dataParamId);
            // Only top-level fields of response are checked. The camelCase name is returned
            // whenever the verbose name is missing, even if the camelCase name is missing as well.
            JsonNode jsonNode = response.get(dataParamName);
            if (jsonNode == null) {
                dataParamName = ParamName.getDataParamCamelCase(dataParamId);
            }
        }
        return dataParamName;
    }
}
