/*
 * Sends view-inspection commands in the TabDoc namespace to the injected worker and returns each
 * reply payload as a raw UTF-8 string, without parsing it. Two of the calls add a worksheet id
 * under the same document parameter id; the other two send only the session and the command.
 */
package com.elverel.nativeapi.commands;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A set of Data Commands
 *
 */
@Component
public class DataCommands implements IDataCommands
{
    
    private final IVizqlWorker m_worker;

	/**
     * Constructor for {@code DataCommands}
     */
    @Autowired
    public DataCommands(IVizqlWorker vizqlWorker)
    {
    m_worker = vizqlWorker;
    }

	@Override
	public String getViewMarksData(IVqlSessionId vqlSessionId,
			String worksheetSimpleId) {
        Parameters bld = Parameters.builder(vqlSessionId,
                CommandNamespace.TabDoc, CommandName.GetViewMarksData);
        // No argument check is made here; worksheetSimpleId is passed to the builder exactly as
        // given.
        bld.add(ParamName.getDocParamMinified(3867), worksheetSimpleId);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        // The payload is returned verbatim, so an empty reply yields an empty string.
        return result.getResult().toStringUtf8();
	}

	@Override
	public String getViewShelves(IVqlSessionId vqlSessionId,
			String worksheetSimpleId) {
        Parameters bld = Parameters.builder(vqlSessionId,
                CommandNamespace.TabDoc, CommandName.GetViewShelves);
        bld.add(ParamName.getDocParamMinified(3867), worksheetSimpleId);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        return result.getResult().toStringUtf8();
    }

    @Override
    public String getViewWorksheetIds(IVqlSessionId vqlSessionId) {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabDoc, CommandName.GetViewWorksheetIds);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        return result.getResult().toStringUtf8();
    }

    /**
     * The String return type means the reply is not interpreted: callers get the raw payload text,
     * not a boolean.
     */
    @Override
    public String isUserSpecific(IVqlSessionId vqlSessionId) {
        Parameters bld = Parameters.builder(vqlSessionId, CommandNamespace.TabDoc, CommandName.GetIsUserSpecific);
        VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(bld.build());
        return result.getResult().toStringUtf8();
    }

}
