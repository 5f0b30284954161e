/*
 * Reports a missing task as an invalid-parameter error under the common TASK_NOT_FOUND code.
 */
package com.elverel.domain.content.flows.exceptions;

import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

public class TaskNotFoundException extends InvalidParameterException {

	private static final String ERROR_MSG_FORMAT = "Task %d can not be found.";

	public TaskNotFoundException(Integer taskId) {
		// A null taskId formats as "Task null can not be found."
		super(CommonErrorCode.TASK_NOT_FOUND, String.format(ERROR_MSG_FORMAT, taskId));
	}
}
