/*
 * Handles two backgrounder RPCs: cancelling the job that the runner is currently executing, and
 * queueing a job for a stored task. Cancel checks the requested id against the runner's current
 * job, answers the caller, and only on a match records the cancel through the runner. Queueing
 * loads the task by site and id, wraps it as a domain task, hands it to the schedule runner and
 * returns whether a job was queued.
 */
package com.elverel.backgrounder.grpc;

import com.vallalor.backgrounder.v1.BackgrounderServiceGrpc;
import com.vallalor.backgrounder.v1.CancelJobRequest;
import com.vallalor.backgrounder.v1.CancelJobResponse;
import com.vallalor.backgrounder.v1.QueueJobForTaskRequest;
import com.vallalor.backgrounder.v1.QueueJobForTaskResponse;
import com.vallalor.grpc.status.StatusServerFactory;
import com.elverel.backgrounder.runner.BackgroundJobRunner;
import com.elverel.backgrounder.runner.ScheduleRunner;
import com.elverel.domain.backgroundjobs.BackgroundJobCancelEntity;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.model.workgroup.dao.ITaskDao;

import io.grpc.stub.StreamObserver;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BackgrounderGrpcService extends BackgrounderServiceGrpc.BackgrounderServiceImplBase {

	private static final Logger S_LOGGER = LoggerFactory.getLogger(BackgrounderGrpcService.class);
	private final BackgroundJobRunner m_runner;
	private final ScheduleRunner m_scheduleRunner;
	private final StatusServerFactory m_statusFactory;

	private final ITaskDao m_taskDao;

	@Autowired
	public BackgrounderGrpcService(BackgroundJobRunner runner, ScheduleRunner scheduleRunner, ITaskDao taskDao) {
		m_runner = runner;
		m_scheduleRunner = scheduleRunner;
		// Turns any throwable caught in cancelJob into a gRPC error, labelled with the server name
		// "backgrounder_grpc".
		m_statusFactory = new StatusServerFactory("backgrounder_grpc");
		m_taskDao = taskDao;
	}



	/*
	 * Tell the backgrounder to cancel the current job. The response is sent before the cancel is recorded.
	 *
	 */
	@Override
	public void cancelJob(CancelJobRequest request, StreamObserver<CancelJobResponse> responseObserver) {
		// Tracks whether onCompleted has already been sent, because a gRPC StreamObserver must not
		// receive onError after completion.
		boolean responded = false;
		try {
			String jobLuid = request.getJobId();
			IBackgroundJob currentJob = m_runner.getCurrentJob();
			CancelJobResponse.Builder responseMessage = CancelJobResponse.newBuilder();

			S_LOGGER.info("gRPC cancelJob request for {}", jobLuid);

			// The match ignores case against the UUID's string form, so an upper-case id still
			// matches the current job. A null id, no running job or a different job all answer
			// willBeCancelled=false.
			if (jobLuid == null || currentJob == null || !jobLuid.equalsIgnoreCase(currentJob.getLuidUUID().toString())) {
				responseMessage.setWillBeCancelled(false);
				responseObserver.onNext(responseMessage.build());

				S_LOGGER.info("Won't cancel: jobLuid={}, currentJob={}", jobLuid, currentJob == null ? "null" : currentJob.getLuidUUID().toString());

				responseObserver.onCompleted();
				return;
			}
			else {
				S_LOGGER.info("cancelling job[{}]", jobLuid);

				responseMessage.setWillBeCancelled(true);
				responseObserver.onNext(responseMessage.build());
				responseObserver.onCompleted();
				responded = true;
			}

			// The requesting user is recorded as the one who cancelled and is also the only user
			// to notify.
			BackgroundJobCancelEntity apiGeneratedCancel = new BackgroundJobCancelEntity()
					.setBackgroundJobId(currentJob.getId())
					.setUserId(request.getUserId())
					.setUsersToNotify(Collections.singletonList(request.getUserId()));
			m_runner.recordCurrentJobAsCancelledAndTerminateSelf(apiGeneratedCancel);
		}
		catch (Throwable thrown) {
			// The response stream is already closed at this point, so a failure while recording
			// the cancel can only be logged.
			if (responded) {
				S_LOGGER.error("Failed to record cancel after responding", thrown);
			}
			else {
				responseObserver.onError(m_statusFactory.getProtoException("cancelJob", thrown));
			}
		}
	}



	@Override
	public void queueJobForTask(QueueJobForTaskRequest request, StreamObserver<QueueJobForTaskResponse> responseObserver) {
		String taskLuid = request.getTaskId();
		// The row is looked up by both site id and task luid, so a luid from another site does not
		// select this task.
		ITask task = new com.elverel.domain.backgroundjobs.Task(m_taskDao.findBySiteIdAndLuid(request.getSiteId(), taskLuid));

		// Whatever the schedule runner returns is passed back unchanged as jobQueued.
		boolean jobQueued = m_scheduleRunner.scheduleTask(task);

		responseObserver.onNext(QueueJobForTaskResponse.newBuilder().setJobQueued(jobQueued).build());
		responseObserver.onCompleted();
	}
}
