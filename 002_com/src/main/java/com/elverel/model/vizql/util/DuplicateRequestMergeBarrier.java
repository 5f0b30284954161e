package com.elverel.model.vizql.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A thread-safe barrier that excludes duplicate requests so that they are only processed
 * once by a single thread.
 */
public class DuplicateRequestMergeBarrier<Req, Resp> {

	private final Function<Req, Object> m_requestToKey;
	private final Map<Object, ResponseHolder> m_responseHolders =
        new HashMap<Object, ResponseHolder>();

	/**
	 * Creates a new barrier.
	 *
	 * @param requestToKey A function that gets the key for the request.  Requests with
	 * equal keys are merged.
	 */
	public DuplicateRequestMergeBarrier(Function<Req, Object> requestToKey) {
		m_requestToKey = requestToKey;
	}

	/**
	 * Process a request.  If there is a duplicate request currently being processed only
	 * one thread will process the request and return a result.  Any other duplicate request
	 * will block until that result is returned and will then return that result.  Whether
	 * two requests are duplicates is decided solely by the key produced for them.
	 *
	 * @param request The request to process
	 * @param fn Function that produces the response for the request
	 * @return The response, which may have been produced on a different thread, together
	 * with the number of requests that were merged into it.
	 * @throws Exception
	 */
	public ProcessRequestResult<Resp> processRequest(Req request,
												     IThrowingFunction<Req, Resp, Exception> fn)
		throws Exception {

		// Keys are looked up in a HashMap, so equal requests must map to keys with consistent
		// equals and hashCode.
		Object requestKey = m_requestToKey.apply(request);
		GetResponseHolderResult getResult = getOrCreateResponseHolder(requestKey);
		ResponseHolder responseHolder = getResult.responseHolder;
		boolean isNewHolder = getResult.wasCreated;
		Resp response;

		if ( isNewHolder ) {
			// The current thread is the one that will process the request.
			// Process it and notify any threads that are waiting for the response
			// (if any).  Then remove the response holder so that threads waiting
			// for the next version of this key do not hook into this response holder.

			try {
				response = createResponseAndNotifyWaiters(responseHolder, fn, request);
			}
			finally {
				// Removal runs in finally, so a failing fn never leaves a stale holder. A request
				// arriving after removal creates a new holder and runs fn again.
				removeResponseHolder(requestKey);
			}
		}
		else {
			// Wait for another thread to process the request and return its response.

			response = responseHolder.waitForResponse();
		}

		// The waiter count is read once this thread has its response. Threads holding this holder
		// that have not yet entered waitForResponse are not counted, so callers sharing one
		// response can report different totals.
		return new ProcessRequestResult<Resp>(response, 1 + responseHolder.getNumWaiting());
	}

	private GetResponseHolderResult getOrCreateResponseHolder(Object requestKey) {

		// Lookup and insert happen under one lock, so exactly one thread per key sees wasCreated
		// true.
		synchronized( m_responseHolders ) {

			// Get the response holder for this request key, or create a new one
			// if the previous request has already notified its threads and will no
			// longer be found in the hash map.

			ResponseHolder responseHolder = m_responseHolders.get(requestKey);

			if ( responseHolder != null ) {
				// Someone else will process the request.  Wait for the response.
				return new GetResponseHolderResult(responseHolder, false);
			}
			else {
				// You are the first to reach this stage and the only one with the privilege of
				// processing the request.  Everyone else who comes afterward will wait.
				GetResponseHolderResult result = new GetResponseHolderResult(new ResponseHolder(), true);
				m_responseHolders.put(requestKey, result.responseHolder);
				return result;
			}
		}
	}

	private Resp createResponseAndNotifyWaiters(ResponseHolder responseHolder,
												IThrowingFunction<Req, Resp, Exception> fn,
	                                            Req request) throws Exception {

		try {
			Resp response = fn.apply(request);
			responseHolder.setResponseAndNotifyWaiters(response);
			return response;
		}
		catch (Exception ex) {
			// Waiters must be woken before the exception propagates, or they would block on this
			// holder indefinitely.
			responseHolder.setExceptionAndNotifyWaiters(ex);
			throw ex;
		}
	}

	private void removeResponseHolder(Object requestKey) {

		synchronized( m_responseHolders ) {
			m_responseHolders.remove(requestKey);
		}
	}

	/**
	 * Every method synchronizes on the holder itself, so wait and notifyAll share one monitor with
	 * the fields they guard.
	 */
	private class ResponseHolder {

		private Resp m_response = null;
		private int m_numWaiting = 0;
        private Exception m_exception = null;
        private boolean m_done = false;

		public synchronized Resp waitForResponse() throws Exception {

			int numWaitingBeforeWait = m_numWaiting++;

			// The loop rechecks the fields after each wake-up, so spurious wake-ups are tolerated.
			while( !m_done ) {
				this.wait();
			}

            if (m_exception != null) {
                // Waiters get a new Exception whose cause is the original, while the processing
                // thread rethrows the original itself.
                throw new Exception(m_exception);
            }

			return m_response;
		}

		public synchronized void setResponseAndNotifyWaiters(Resp response) {
			m_response = response;
			m_done = true;
            m_exception = null;
			this.notifyAll();
		}

        public synchronized void setExceptionAndNotifyWaiters(Exception exception) {
            m_response = null;
            m_exception = exception;
            m_done = true;
            this.notifyAll();
        }

		public synchronized int getNumWaiting() {
			return m_numWaiting;
		}
	}

	private class GetResponseHolderResult {

		public final ResponseHolder responseHolder;
		public final boolean wasCreated;

		public GetResponseHolderResult(ResponseHolder responseHolder, boolean wasCreated) {

			this.responseHolder = responseHolder;
			this.wasCreated = wasCreated;
		}
	}

	public static class ProcessRequestResult<Resp> {

		public final Resp response;
		public final int numRequests;

		/**
		 * For a request that was not merged with any other.
		 */
		public ProcessRequestResult(Resp response) {
			this(response, 1);
		}

		public ProcessRequestResult(Resp response, int numRequests) {

			this.response = response;
			this.numRequests = numRequests;
		}
	}

	/**
	 * A function which can throw an exception
	 * @param <T> Input type
	 * @param <R> Return type
	 * @param <E> Type of the Exception that can be thrown
	 */
	@FunctionalInterface
	public interface IThrowingFunction<T, R, E extends Exception> {

		R apply(T t) throws E;
	}
}
