/*
 * Sends a crosstab-to-Excel export request to the vizql worker for a session and turns the
 * worker's UTF-8 JSON reply into an ExportFileResult. The sheet identifier and notification flag
 * from the params become the command's two parameters. The reply is parsed with a Jackson mapper
 * owned by the service.
 */
package com.elverel.domain.vizexport.commands;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.commands.CommandName;
import com.elverel.nativeapi.commands.CommandNamespace;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.nativeapi.commands.Parameters;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExportCrosstabCommands {
	private final IVizqlWorker m_worker;
	/**
	 * One mapper is reused for every call, which works because a Jackson ObjectMapper that is no
	 * longer being configured can read values from many threads.
	 */
	private final ObjectMapper m_mapper = new ObjectMapper();

	@Autowired
	public ExportCrosstabCommands(IVizqlWorker vizqlWorker) {
		m_worker = vizqlWorker;
	}

	public ExportFileResult exportCrosstabToExcelServer(IVqlSessionId vqlSessionId, ExportCrosstabToExcelParams exportParams) {
		final VizqlWorkerCommand.CommandParameters params =
				Parameters.builder(vqlSessionId, CommandNamespace.TabSrv, CommandName.ExportCrosstabToExcelServer)
						  .add(ParamName.getDocParamMinified(3866), exportParams.sheetIdentifier)
                          .add(ParamName.getDocParamMinified(1594), exportParams.sendNotifications)
						  .build();

		final VizqlWorkerCommand.CommandResult result = m_worker.invokeCommandInternal(params);
		return deserializeResult(result.getResult().toStringUtf8());
	}

	ExportFileResult deserializeResult(String result) {
		try {
			return m_mapper.readValue(result, ExportFileResult.class);
		} catch (IOException e) {
			// A malformed reply surfaces as an unchecked IllegalArgumentException that wraps the
			// Jackson IOException.
			throw new IllegalArgumentException(e);
		}
	}
}
