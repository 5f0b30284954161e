package com.elverel.model.vizql.session;

import com.vallalor.vizqlworkerservice.proto.v1.Session.SessionType;
import com.elverel.model.vizql.util.LogInfoBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * The type of a VizqlSession. See comments on definitions below for explanation.
 * fromProto relies on the declaration order here matching the proto enum numbers.
 */
public enum VizqlSessionType {
	/**
	 * Declaration order must match the proto enum numbers. Inserting or reordering a constant
	 * silently changes what fromProto returns.
	 */
	WORKBOOK_VIEW(SessionType.WORKBOOK_VIEW),						// Session for read-only viewing of a workbook
	METRICS_VIEW(SessionType.METRICS_VIEW),							// Session for read-only viewing of a metric
	ADMIN_VIEW(SessionType.ADMIN_VIEW),								// Session for admin viewing of data
	NLP_VIEW(SessionType.NLP_VIEW),									// Session for natural language processing
	WORKBOOK_AUTHORING(SessionType.WORKBOOK_AUTHORING),				// Session for authoring a workbook
	METRICS_AUTHORING(SessionType.METRICS_AUTHORING),				// Session for authoring a metric
	DATASOURCE_AUTHORING(SessionType.DATASOURCE_AUTHORING),			// Session for authoring a data source
	;

	private SessionType m_value;

	private final Logger m_logger = LoggerFactory.getLogger(VizqlSessionType.class);

	VizqlSessionType(SessionType value) {
		m_value = value;
	}

	public static VizqlSessionType fromProto(SessionType value) {
		// Indexes values() by the proto number. With matching order, number 4 yields the fifth
		// constant, WORKBOOK_AUTHORING. A number beyond the last constant throws
		// ArrayIndexOutOfBoundsException.
		return VizqlSessionType.values()[value.getNumber()];
	}

	public SessionType toProto() {
		return m_value;
	}

	/**
	 * Check if this type of session allows authoring
	 * @return true if authoring is allowed (WORKBOOK_AUTHORING, METRICS_AUTHORING, or DATASOURCE_AUTHORING).
	 */
	public boolean isAuthoring() {
		// Compares the wrapped proto value, not the enum constant itself.
		return (m_value == SessionType.WORKBOOK_AUTHORING ||
				m_value == SessionType.DATASOURCE_AUTHORING ||
				m_value == SessionType.METRICS_AUTHORING);
	}

	@Override
	public String toString() {
		// Switches on the proto value; each name returned equals the constant's own name. The
		// default branch runs only if a constant wraps a proto value not listed here.
		switch (m_value) {
			case WORKBOOK_VIEW: { return "WORKBOOK_VIEW"; }
			case METRICS_VIEW: { return "METRICS_VIEW"; }
			case ADMIN_VIEW: { return "ADMIN_VIEW"; }
			case NLP_VIEW: { return "NLP_VIEW"; }
			case WORKBOOK_AUTHORING: { return "WORKBOOK_AUTHORING"; }
			case METRICS_AUTHORING: { return "METRICS_AUTHORING"; }
			case DATASOURCE_AUTHORING: { return "DATASOURCE_AUTHORING"; }

			default: {
			m_logger.warn(LogInfoBuilder.newBuilder("to-string")
					.add("message", "unknown session type.")
					.build());
			return "UNKNOWN";
			}

		}
	}
}
