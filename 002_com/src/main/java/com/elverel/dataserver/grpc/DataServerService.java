/*
 * Serves gRPC query requests by running a QueryCommand, then streaming its result chunks back to
 * the caller as numbered responses. A positive site id sends execution through the single-site
 * handler, and any other value uses the cross-site handler. Cancelling the gRPC context calls
 * cancel on the command from a shared thread pool. The command's canceled flag is checked after
 * execution and before each chunk, and it decides whether the outcome is logged as canceled or
 * complete. Any throwable is translated into a gRPC status exception, logged with its error source
 * and code, recorded on the active activity and passed to onError.
 */
package com.elverel.dataserver.grpc;

import com.google.protobuf.ByteString;
import com.vallalor.DataserverGrpcService.protobuf.DataServerServiceGrpc;
import com.vallalor.DataserverGrpcService.protobuf.DataServerServiceOuterClass.LoggingContext;
import com.vallalor.DataserverGrpcService.protobuf.DataServerServiceOuterClass.QueryRequest;
import com.vallalor.DataserverGrpcService.protobuf.DataServerServiceOuterClass.QueryRequest.QueryCategory;
import com.vallalor.DataserverGrpcService.protobuf.DataServerServiceOuterClass.QueryResponse;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.StatusException;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.controller.dataserver.DataServiceFailure;
import com.elverel.controller.dataserver.IQueryResultData;
import com.elverel.controller.dataserver.errorhandling.StatusExceptionTranslator;
import com.elverel.controller.dataserver.logging.MonitoredLogMessage;
import com.elverel.controller.dataserver.logging.StructuredLogMessage;
import com.elverel.controller.dataserver.monitoring.OperationMonitor;
import com.elverel.controller.dataserver.monitoring.OperationMonitorFactory;
import com.elverel.controller.dataserver.resultstream.IResultIterator;
import com.elverel.controller.dataserver.servicecommands.ClientParameters;
import com.elverel.controller.dataserver.servicecommands.QueryCommand;

import io.grpc.Context;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy
/**
 * Dataserver service which implements the grpc generated DataServerServiceImplBase base class.
 */
public class DataServerService extends DataServerServiceGrpc.DataServerServiceImplBase {
	private final ObjectFactory<QueryCommand> m_queryCommandFactory;
	private final StatusServerFactory m_statusFactory;
	private final OperationMonitorFactory m_monitorFactory;
	private final StatusExceptionTranslator m_exceptionTranslator;
	/**
	 * Static cached pool shared by every instance, so cancel callbacks run on pool threads and not
	 * on the thread that cancels the context.
	 */
	private static final Executor s_cancelExecutor = Executors.newCachedThreadPool();
	
	private Logger m_logger;
	private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
	private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
	
	@Autowired
	public DataServerService(final ObjectFactory<QueryCommand> queryCommandFactory, final StatusServerFactory statusFactory,
							 final OperationMonitorFactory monitorFactory, final ICrossSiteQueryHandler crossSiteQueryHandler, 
							 final ISingleSiteQueryHandler singleSiteQueryHandler){
		// The translator is keyed to this class's name and maps raw throwables before they become
		// gRPC status exceptions in executeQuery.
		m_exceptionTranslator = new StatusExceptionTranslator(DataServerService.class.getName());
		m_logger = LoggerFactory.getLogger(DataServerService.class);

		m_queryCommandFactory = queryCommandFactory;
		m_statusFactory = statusFactory;
		m_monitorFactory = monitorFactory;
		m_crossSiteQueryHandler = crossSiteQueryHandler;
		m_singleSiteQueryHandler = singleSiteQueryHandler;		
	}

	@Override
	public void executeQuery(final QueryRequest request, final StreamObserver<QueryResponse> responseObserver) {
		String query = request.getQuery();
		QueryCategory queryCategory = request.getQueryCategory();
		LoggingContext loggingCtx = request.getLoggingContext();

		// qc stays null when there is no category, and it is passed to ClientParameters on either
		// branch.
		String qc = null;
		if(queryCategory != null){
			qc = queryCategory.toString();
		}
		ClientParameters clientParameters;
		// With a logging context, its client type and its ids are copied into the client
		// parameters; without one, only the category is kept.
		if(loggingCtx != null) {
			clientParameters = new ClientParameters(qc, loggingCtx.getClientType(), loggingCtx.getProcId(),
					loggingCtx.getTId(), loggingCtx.getRequestId(), loggingCtx.getSessionId());
		} else {
			clientParameters = new ClientParameters(qc);
		}

		int publishedId = request.getPublishedId(); 
		int siteId = request.getSiteId();
		String metaData = request.getMetadataRecords();
		
		// The monitor path embeds the published id, so publishedId 42 gives
		// "/dataServerService/publishedId:42/executeQuery".
		OperationMonitor monitor = m_monitorFactory.startMonitor(String.format("/dataServerService/publishedId:%d/executeQuery", publishedId));
		StructuredLogMessage logMessage = new MonitoredLogMessage("***", monitor);
		
		// try-with-resources closes the command before the catch block runs, and
		// createQueryCommand has already registered the cancel listener before execution starts.
		try (QueryCommand queryCommand = createQueryCommand()) {
				int sequenceNumber = 0;
				// The site name is read from the MDC on the request thread, before execution, so
				// it is attached to both the success log and the failure log.
				updateFromMdc(logMessage);
				// For example, siteId 7 uses the single-site handler, while 0 or a negative id
				// uses the cross-site handler; any exception reaching this method goes to the
				// catch.
				if (siteId > 0) {
					m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId, () -> {
						queryCommand.execute(publishedId, metaData, query, clientParameters);
					});
				} else {
					m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException("PRLS TODO: Replace with gRPC handler", () -> {
						queryCommand.execute(publishedId, metaData, query, clientParameters);
					});
				}
				
				// If cancellation arrived during execution, results are never fetched, but
				// logResult and onCompleted still run.
				if (!queryCommand.isCanceled()){
					IResultIterator queryResults = queryCommand.getResults();
					iterateResults(responseObserver, sequenceNumber, queryResults, queryCommand);
				}
				logResult(queryCommand, logMessage);
				responseObserver.onCompleted();
		} catch (Throwable origExc) {
			// The translated throwable is what gets logged and converted to a status, while
			// origExc is still used below to choose the error source and code.
			Throwable t = m_exceptionTranslator.translate(origExc, "executeQuery");
			StatusRuntimeException protoException = m_statusFactory.getProtoException("executeQuery", t);

			// These defaults apply when the original throwable is neither a DataServiceFailure nor
			// a StatusException; the checks use origExc, not the translated one.
			String errSrcAsString = ErrorSource.NeedsClassification.toString();
			String tabErrCodeAsString = "0x00000000";
			if (origExc instanceof DataServiceFailure) {
				DataServiceFailure dsFailure = (DataServiceFailure) origExc;
				errSrcAsString = dsFailure.getErrorSrc().toString();
				tabErrCodeAsString = dsFailure.getTableauError().toString();
			} else if (origExc instanceof StatusException) {
				errSrcAsString = ((StatusException)origExc).getErrorSource().toString();
			}
			logMessage.withMessage("Operation Failed with exception")
					  .withGrpcStatusCode(protoException.getStatus().getCode().toString())
					  .withException(t)
					  .withTabErrorCode(tabErrCodeAsString)
					  .withErrorSource(errSrcAsString)
					  .log(m_logger);
			// The failure is recorded on the active tracing activity, or on a no-op one, before
			// the error is sent to the client.
			IActivity activity = ActivityTracer.instance().getActiveActivityOrNoOp();
			activity.addActivityAttributes("grpc-status", protoException.getStatus().getCode().toString());
			activity.fail("protoException");
			responseObserver.onError(protoException);
		}
	}

	private QueryCommand createQueryCommand()
	{
		// Each request gets its command from the ObjectFactory, and the listener below ties that
		// command to the current call's gRPC context.
		QueryCommand queryCommand = m_queryCommandFactory.getObject();
		// cancel() runs on a shared pool thread, so it can overlap execute() and chunk streaming on the
		// request thread.
		Context.current().addListener(context -> queryCommand.cancel(), s_cancelExecutor);
		return queryCommand;
	}
	
	private void logResult(final QueryCommand queryCommand, final StructuredLogMessage logMessage)
	{
		// A canceled command is logged with CANCELLED and its activity is canceled; otherwise OK
		// is logged and the activity is left untouched.
		if(queryCommand.isCanceled()){
			logMessage.withMessage("Operation Canceled")
					  .withGrpcStatusCode(Status.CANCELLED.getCode().toString())
					  .log(m_logger);
			IActivity activity = ActivityTracer.instance().getActiveActivityOrNoOp();
			activity.addActivityAttributes("grpc-status", Status.CANCELLED.getCode().toString());
			activity.cancel();
		} else{
			logMessage.withMessage("Operation Complete")
					  .withGrpcStatusCode(Status.OK.getCode().toString())
					  .log(m_logger);
		}
	}

	/**
	 * sequenceNumber arrives as 0 and counts up once per chunk, so chunks are numbered 0, 1, 2 and
	 * so on. Cancellation is checked before each chunk, so a mid-stream cancel stops after the
	 * current chunk.
	 */
	private void iterateResults(final StreamObserver<QueryResponse> responseObserver, int sequenceNumber,
			final IResultIterator queryResults, final QueryCommand queryCommand) throws Exception
	{
		while(queryResults.hasNext() && !queryCommand.isCanceled()){
			// Each result is closed right after its bytes are copied into the ByteString and sent.
			try (IQueryResultData result = queryResults.next()) {
				QueryResponse response = QueryResponse.newBuilder().setResultChunk(ByteString.copyFrom(result.bytes()))
						.setSequenceNumber(sequenceNumber++).build();
				responseObserver.onNext(response);
			}
		}
	}
	
	private void updateFromMdc(final StructuredLogMessage message )
	{
		// MDC.get returns null when the key is absent, and that null is passed to the message as
		// it is.
		message.withSiteName(MDC.get("siteName"));
	}
}
