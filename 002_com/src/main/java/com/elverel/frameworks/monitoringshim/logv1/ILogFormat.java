/*
 * Defines the contract every log record follows: it supplies an operation name. buildLog wraps the
 * record as {"op": name, "data": the record's own JSON}.
 */
package com.elverel.frameworks.monitoringshim.logv1;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ILogFormat
{
    Logger LOG = LoggerFactory.getLogger(ILogFormat.class);

    /**
     * Ignored by Jackson, so the operation name appears only as "op" and not again inside "data".
     */
    @JsonIgnore
    String getOperationName();

    default String buildLog(ObjectMapper jsonMapper) {
        try {
            ObjectNode logRecord = jsonMapper.createObjectNode();
            logRecord.put("op", getOperationName());
            logRecord.set("data", jsonMapper.valueToTree(this));
            return logRecord.toString();
        } catch (Exception ex) {
            LOG.error(String.format("Could not serialize log for %s", getOperationName()), ex);
        }
        return "";
    }
}
