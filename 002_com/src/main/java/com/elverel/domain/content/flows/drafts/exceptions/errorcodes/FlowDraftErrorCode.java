/*
 * Enumerates the numeric error codes for flow draft save, publish and move failures, each handed
 * back through getErrorCode from the IErrorCode contract.
 */
package com.elverel.domain.content.flows.drafts.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum FlowDraftErrorCode implements IErrorCode {
	/**
	 * Codes run consecutively from 290000 to 290014 in declaration order, so a new constant should
	 * take the next unused number to keep codes unique.
	 */
	FLOW_DRAFT_SAVE_INSUFFICIENT_ARGS(290000),
	FLOW_DRAFT_SAVE_FLOW_MISMATCH(290001),
	FLOW_DRAFT_SAVE_UPDATE_DELETE_SAME_REQUEST(290002),
	FLOW_DRAFT_VERSION_MISMATCH(290003),
	FLOW_DRAFT_SAVE_MISSING_DOCUMENT_DATA_ID(290004),
	FLOW_DRAFT_PUBLISH_NO_DRAFT_ID(290005),
	FLOW_DRAFT_ALREADY_EXISTS(290006),
	FLOW_DRAFT_PUBLISH_MISSING_PROJECT_ID(290007),
	FLOW_DRAFT_PUBLISH_MISSING_NAME(290008),
	FLOW_DRAFT_NAME_TOO_LONG(290009),
	FLOW_DRAFT_DOCUMENT_FILE_NOT_FOUND(290010),
	FLOW_DRAFT_PACKAGED_FILES_NOT_FOUND(290011),
	FLOW_DRAFT_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT(290012),
	FLOW_DRAFT_CANNOT_GET_ACTIONS(290013),
	FLOW_DRAFT_PUBLISH_INVALID_IMPLICIT_EMBEDDING_ARGUMENT(290014);

	private int m_errorCode;

	private FlowDraftErrorCode(int errorCode) {
		m_errorCode = errorCode;

	}

	@Override
	public int getErrorCode() {
		return m_errorCode;
	}
}
