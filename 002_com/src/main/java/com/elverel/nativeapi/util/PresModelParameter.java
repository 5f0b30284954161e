/*
 * Builds a FilterShowChildrenResponsePresModel from a response node. One text field is copied as
 * the json, and another text field is mapped to a GetJsonResponseEnum code.
 */
package com.elverel.nativeapi.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.nativeapi.enums.GetJsonResponseEnum;
import com.elverel.nativeapi.presmodels.FilterShowChildrenResponsePresModel;

/**
 * A wrapper class for a json parameter object, read from a JsonNode that holds
 * a json string field and a response code field.
 */
public class PresModelParameter extends Parameter<FilterShowChildrenResponsePresModel>
{
    public PresModelParameter(boolean errorOnDefault)
    {
        m_defaultIsError = errorOnDefault;
    }

    @Override
    public FilterShowChildrenResponsePresModel parsedValue(JsonNode n)
    {
        FilterShowChildrenResponsePresModel presModel = new FilterShowChildrenResponsePresModel();

        // Both keys must be present. JsonNode.get returns null for an absent key, so asText would
        // then throw.
        presModel.json = n.get(ParamName.getDocParamMinified(2770)).asText();
        switch (n.get(ParamName.getDocParamMinified(4001)).asText()) {
          case "ok":
            presModel.responseCode = GetJsonResponseEnum.ok;
            break;
          case "no-sheet":
            presModel.responseCode = GetJsonResponseEnum.noSheet;
            break;
          case "invalid-field":
            presModel.responseCode = GetJsonResponseEnum.invalidField;
            break;
          // Any other text also maps to invalidField, so only ok and no-sheet get codes of their
          // own.
          default:
            presModel.responseCode = GetJsonResponseEnum.invalidField;
            break;
        }

        return presModel;
    }
}
