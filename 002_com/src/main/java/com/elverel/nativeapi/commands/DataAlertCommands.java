/*
 * Sends data-alert commands in the TabDoc namespace to the injected worker and decodes the JSON
 * replies into result classes. Most public methods build a Parameters for the session and command
 * and add document parameters looked up by numeric id through ParamName.getDocParamMinified. They
 * then invoke the worker and pass the UTF-8 payload to a package-private deserialize helper. Each
 * helper wraps a Jackson IOException in a TableauRuntimeException with its own error code.
 * displayDataAlert ignores the reply.
 */
package com.elverel.nativeapi.commands;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.enums.DataAlertDialogMode;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A set of Commands related to DataAlerts
 * 
 * These commands can be dispatched to the VQL G based on the session id for
 * the user and workbook
 *
 */
@Component
public class DataAlertCommands implements IDataAlertCommands
{
    /**
     * Shared by all four deserialize helpers and never reconfigured after it is built.
     */
    private final ObjectMapper m_mapper = new ObjectMapper();

    private final IVizqlWorker m_worker;

	/**
     * Constructor for {@code DataAlertCommands}
     */
    @Autowired
    public DataAlertCommands(IVizqlWorker vizqlWorker)
    {
    m_worker = vizqlWorker;
    }

    
    @Override
	public DataAlertInfoResult getDataAlertInfo(IVqlSessionId vqlSessionId, String dataAlertSpecification) {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabDoc, CommandName.GetDataAlertInfo);
        // The check runs after the builder is created but before anything is added or sent, so a
        // null or empty spec throws IllegalArgumentException and no command reaches the worker.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(dataAlertSpecification), "Data Alert specification cannot be empty");
        bld.add(ParamName.getDocParamMinified(2042), dataAlertSpecification);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        // The whole payload is mapped onto DataAlertInfoResult; any of its JSON fields missing
        // from the reply keeps the empty string set by the no-arg constructor.
        return deserializeDataAlertInfoResult(result.getResult().toStringUtf8());
    }
    
    DataAlertInfoResult deserializeDataAlertInfoResult(String result) {
        try {
            return m_mapper.readValue(result, DataAlertInfoResult.class);
        } catch (IOException e) {
            // Each deserialize helper uses a different error code, so the code identifies which
            // reply failed to decode; the IOException is kept as the cause.
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-72072726), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),e);
        }
    }

    @Override
    public boolean hasData(IVqlSessionId vqlSessionId, String sheetName) {
        // Unlike getDataAlertInfo, the sheet name is checked before the builder is created.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(sheetName), "Sheet Name cannot be empty");
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabDoc, CommandName.HasData);
        bld.add(ParamName.getDocParamMinified(2735), sheetName);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        // Only alertConditionMet is read, and the metric fields are dropped; if the reply omits
        // that field, the primitive stays false.
        return deserializeAlertResult(result.getResult().toStringUtf8()).alertConditionMet;
    }

    AlertResult deserializeAlertResult(String result) {
        try {
            return m_mapper.readValue(result, AlertResult.class);
        } catch (IOException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1217854254), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),e);
        }
    }

	@Override
	public boolean isHasDataSupported(IVqlSessionId vqlSessionId) {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabDoc, CommandName.HasDataIsSupported);        
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        // Returns true only when the decoded isHasDataSupported field equals zero: a reply of
        // {"isHasDataSupported":0} gives true, and 1 gives false.
        return deserializeIsHasDataSupportedResult(result.getResult().toStringUtf8()).isHasDataSupported == 0;
	}
	
    IsHasDataSupportedResult deserializeIsHasDataSupportedResult(String result) {
        try {
            return m_mapper.readValue(result, IsHasDataSupportedResult.class);
        } catch (IOException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-739584993), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),e);
        }
    }

    @Override
    public AlertResult evaluateDataAlert(IVqlSessionId vqlSessionId, String dataAlertSpecification) {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabDoc, CommandName.EvaluateDataAlert);
        // A blank spec (null, empty or whitespace, per StringUtils.isBlank) is not rejected as it
        // is in getDataAlertInfo; the command simply goes out without that parameter.
        if (!StringUtils.isBlank(dataAlertSpecification))
            bld.add(ParamName.getDocParamMinified(2042), dataAlertSpecification);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        return deserializeAlertResult(result.getResult().toStringUtf8());        
   }

    @Override
    public void displayDataAlert(IVqlSessionId vqlSessionId, String dataAlertSpecification, DataAlertDialogMode dataAlertDialogMode) {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabDoc, CommandName.DisplayDataAlert);
        if (!StringUtils.isBlank(dataAlertSpecification))
           bld.add(ParamName.getDocParamMinified(2042), dataAlertSpecification);
        // The dialog mode is always sent as its enum constant name; a null mode throws
        // NullPointerException here, before the worker is called.
        bld.add(ParamName.getDocParamMinified(5282), dataAlertDialogMode.name());
        // Any reply payload is ignored.
        m_worker.invokeCommandInternal(bld.build());        
    }

	SerializeDataAlertResult deserializeSerializeDataAlertResult(String result) {
        try {
            return m_mapper.readValue(result, SerializeDataAlertResult.class);
        } catch (IOException e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1485345275), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),e);
        }
    }
	
    @Override
    public String serializeAlert(IVqlSessionId vqlSessionId, String dataAlertCondition, String dataSpecification) {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabDoc, CommandName.SerializeDataAlert);
        // Each input is added under its own parameter id and only when non-blank, so either one,
        // both or neither may be sent.
        if (!StringUtils.isBlank(dataSpecification))
            bld.add(ParamName.getDocParamMinified(2041), dataSpecification);
        if (!StringUtils.isBlank(dataAlertCondition))
            bld.add(ParamName.getDocParamMinified(2040), dataAlertCondition);        
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        // Only the serialized-text field of the decoded SerializeDataAlertResult is returned to
        // the caller.
        return deserializeSerializeDataAlertResult(result.getResult().toStringUtf8()).dataAlertSpecSerializedText;        
    }
}
