/*
 * Maps Sqlstate values to a pair of error source and status code, then packages that pair with a
 * caller-supplied numeric code into a ServerStatusInfo. One static HashMap holds every mapping and
 * is filled once, when the class is initialized. Every instance reads and writes that same map,
 * including the shared instance and any subclass instance. Callers obtain the shared object from
 * getInstance and call makeServerStatusInfo; subclasses may change the table through
 * addOrUpdateErrorInformation. A null Sqlstate gives the NeedsClassification/UNKNOWN defaults,
 * while a non-null Sqlstate must already have an entry in the map.
 */
package com.elverel.domain.hyper.error;

import com.elverel.domain.exception.TableauErrorInfo;
import com.elverel.domain.hyper.Sqlstate;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashMap;

/**
 * The class is not final and its constructor is protected, so subclasses can be created alongside
 * the object from getInstance. Because the table is static rather than per instance, entries added
 * by a subclass also change the results of the base instance.
 */
public class BaseSqlstateClassifier {
  /**
   * Double-brace initialization builds an anonymous HashMap subclass whose instance initializer
   * runs the puts below, once, during class initialization. Lookups match the exact key only. A
   * broad class state and its specific states therefore each need their own entry, and nothing
   * here falls back from a specific state to its class. Putting a key that already exists replaces
   * its value, so the last put for a state wins.
   */
  private static HashMap<Sqlstate, TableauErrorInfo> s_errorMap = new HashMap<Sqlstate, TableauErrorInfo>() {
    {
      // A statement that has not yet completed is reported as a data-source deadline overrun
      // (DEADLINE_EXCEEDED), not as a client argument error.
      put(Sqlstate.SQL_STATEMENT_NOT_YET_COMPLETE,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.DEADLINE_EXCEEDED));
      // Connection-family states are attributed to the data source. The general connection
      // exception maps to UNAVAILABLE, while a missing or failed connection (the next two entries)
      // stays UNKNOWN.
      put(Sqlstate.CONNECTION_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNAVAILABLE));
      put(Sqlstate.CONNECTION_DOES_NOT_EXIST,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNKNOWN));
      put(Sqlstate.CONNECTION_FAILURE,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNKNOWN));
      // Failing to establish a connection is blamed on the Client with INVALID_ARGUMENT. A server
      // rejection of the connection (next entry) goes to System with UNKNOWN instead, so the two
      // sides of a failed handshake report different sources.
      put(Sqlstate.SQLCLIENT_UNABLE_TO_ESTABLISH_SQLCONNECTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.SQLSERVER_REJECTED_ESTABLISHMENT_OF_SQLCONNECTION,
          new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.UNKNOWN));
      // An unknown transaction resolution keeps the UNAVAILABLE status used for the general
      // connection exception, but it names the Client as the source rather than the DataSource.
      put(Sqlstate.TRANSACTION_RESOLUTION_UNKNOWN,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.UNAVAILABLE));
      put(Sqlstate.PROTOCOL_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.TRIGGERED_ACTION_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // FEATURE_NOT_SUPPORTED is reported as System/UNIMPLEMENTED, which sets it apart from the
      // client argument errors around it.
      put(Sqlstate.FEATURE_NOT_SUPPORTED,
          new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.UNIMPLEMENTED));
      put(Sqlstate.INVALID_TRANSACTION_INITIATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.LOCATOR_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_LOCATOR_SPECIFICATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // An invalid grantor is reported as UNAUTHENTICATED, while the grant-operation and
      // role-specification entries next to it use INVALID_ARGUMENT.
      put(Sqlstate.INVALID_GRANTOR,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED));
      put(Sqlstate.INVALID_GRANT_OPERATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_ROLE_SPECIFICATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // The diagnostics exception class is treated as a data-source INTERNAL failure. The
      // stacked-diagnostics state that follows it is a client argument error instead.
      put(Sqlstate.DIAGNOSTICS_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.STACKED_DIAGNOSTICS_ACCESSED_WITHOUT_ACTIVE_HANDLER,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // CASE_NOT_FOUND uses NOT_FOUND rather than INVALID_ARGUMENT, so callers that branch on the
      // status code see it as a lookup miss.
      put(Sqlstate.CASE_NOT_FOUND,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
      put(Sqlstate.CARDINALITY_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // The broad DATA_EXCEPTION entry stays NeedsClassification/UNKNOWN, the same pair
      // makeServerStatusInfo uses for a null state. The specific data-exception states that follow
      // map to Client/INVALID_ARGUMENT, so passing the specific state gives a more definite answer
      // than passing its class.
      put(Sqlstate.DATA_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      put(Sqlstate.ARRAY_SUBSCRIPT_ERROR,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.CHARACTER_NOT_IN_REPERTOIRE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DATETIME_FIELD_OVERFLOW,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Worked example: makeServerStatusInfo(code, Sqlstate.DIVISION_BY_ZERO) finds this entry and
      // returns a ServerStatusInfo that carries Client and INVALID_ARGUMENT together with the
      // TableauErrorCode built from code.
      put(Sqlstate.DIVISION_BY_ZERO,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.ERROR_IN_ASSIGNMENT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.ESCAPE_CHARACTER_CONFLICT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INDICATOR_OVERFLOW,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INTERVAL_FIELD_OVERFLOW,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_ARGUMENT_FOR_LOGARITHM,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_ARGUMENT_FOR_NTILE_FUNCTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_ARGUMENT_FOR_NTH_VALUE_FUNCTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_ARGUMENT_FOR_POWER_FUNCTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_ARGUMENT_FOR_WIDTH_BUCKET_FUNCTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Cast, datetime-format, escape, parameter-value, regular-expression and row-count states
      // continue the run of Client/INVALID_ARGUMENT entries.
      put(Sqlstate.INVALID_CHARACTER_VALUE_FOR_CAST,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_DATETIME_FORMAT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_ESCAPE_OCTET,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_ESCAPE_SEQUENCE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.NONSTANDARD_USE_OF_ESCAPE_CHARACTER,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_INDICATOR_PARAMETER_VALUE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_PARAMETER_VALUE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_PRECEDING_OR_FOLLOWING_SIZE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_REGULAR_EXPRESSION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_ROW_COUNT_IN_LIMIT_CLAUSE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_ROW_COUNT_IN_RESULT_OFFSET_CLAUSE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_TABLESAMPLE_ARGUMENT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_TABLESAMPLE_REPEAT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_TIME_ZONE_DISPLACEMENT_VALUE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_USE_OF_ESCAPE_CHARACTER,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.MOST_SPECIFIC_TYPE_MISMATCH,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // NULL_VALUE_NOT_ALLOWED is a different key from External_NULL_VALUE_NOT_ALLOWED further
      // down. This one is a client argument error, whereas the external variant is a data-source
      // INTERNAL error.
      put(Sqlstate.NULL_VALUE_NOT_ALLOWED,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.NULL_VALUE_NO_INDICATOR_PARAMETER,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.NUMERIC_VALUE_OUT_OF_RANGE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.SEQUENCE_GENERATOR_LIMIT_EXCEEDED,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.STRING_DATA_LENGTH_MISMATCH,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.STRING_DATA_RIGHT_TRUNCATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.SUBSTRING_ERROR,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.TRIM_ERROR,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.UNTERMINATED_C_STRING,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.ZERO_LENGTH_CHARACTER_STRING,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Floating-point, text and binary representation, copy-file format, untranslatable character
      // and XML states all stay Client/INVALID_ARGUMENT.
      put(Sqlstate.FLOATING_POINT_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_TEXT_REPRESENTATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_BINARY_REPRESENTATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.BAD_COPY_FILE_FORMAT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.UNTRANSLATABLE_CHARACTER,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.NOT_AN_XML_DOCUMENT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_XML_DOCUMENT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_XML_CONTENT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_XML_COMMENT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_XML_PROCESSING_INSTRUCTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // The integrity-constraint class and each specific violation after it (restrict, not-null,
      // foreign key, unique, check, exclusion) map to Client/INVALID_ARGUMENT.
      put(Sqlstate.INTEGRITY_CONSTRAINT_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.RESTRICT_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.NOT_NULL_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FOREIGN_KEY_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.UNIQUE_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.CHECK_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.EXCLUSION_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Invalid cursor state and invalid transaction state are System/INTERNAL. An already active
      // transaction or branch transaction (the next two entries) is instead a client
      // FAILED_PRECONDITION.
      put(Sqlstate.INVALID_CURSOR_STATE,
          new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.INTERNAL));
      put(Sqlstate.INVALID_TRANSACTION_STATE,
          new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.INTERNAL));
      put(Sqlstate.ACTIVE_SQL_TRANSACTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION));
      put(Sqlstate.BRANCH_TRANSACTION_ALREADY_ACTIVE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION));
      // These four branch-transaction and isolation-level states remain
      // NeedsClassification/UNKNOWN, which is the same result a null state produces.
      put(Sqlstate.HELD_CURSOR_REQUIRES_SAME_ISOLATION_LEVEL,
          new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      put(Sqlstate.INAPPROPRIATE_ACCESS_MODE_FOR_BRANCH_TRANSACTION,
          new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      put(Sqlstate.INAPPROPRIATE_ISOLATION_LEVEL_FOR_BRANCH_TRANSACTION,
          new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      put(Sqlstate.NO_ACTIVE_SQL_TRANSACTION_FOR_BRANCH_TRANSACTION,
          new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      // A read-only transaction pairs a Client source with an INTERNAL status. This combination
      // differs from the Client/INVALID_ARGUMENT used by most client entries.
      put(Sqlstate.READ_ONLY_SQL_TRANSACTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INTERNAL));
      put(Sqlstate.SCHEMA_AND_DATA_STATEMENT_MIXING_NOT_SUPPORTED,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // No active transaction, a failed transaction and the idle-in-transaction session timeout
      // are all reported as System/INTERNAL.
      put(Sqlstate.NO_ACTIVE_SQL_TRANSACTION,
          new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.INTERNAL));
      put(Sqlstate.IN_FAILED_SQL_TRANSACTION,
          new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.INTERNAL));
      put(Sqlstate.IDLE_IN_TRANSACTION_SESSION_TIMEOUT,
          new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.INTERNAL));
      put(Sqlstate.INVALID_SQL_STATEMENT_NAME,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.TRIGGERED_DATA_CHANGE_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Authorization-specification and password failures map to Client/UNAUTHENTICATED, the same
      // status INVALID_GRANTOR uses above.
      put(Sqlstate.INVALID_AUTHORIZATION_SPECIFICATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED));
      put(Sqlstate.INVALID_PASSWORD,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED));
      // Dependent privilege descriptors, dependent objects and invalid transaction termination are
      // left as NeedsClassification/UNKNOWN.
      put(Sqlstate.DEPENDENT_PRIVILEGE_DESCRIPTORS_STILL_EXIST,
          new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      put(Sqlstate.DEPENDENT_OBJECTS_STILL_EXIST,
          new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      put(Sqlstate.INVALID_TRANSACTION_TERMINATION,
          new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      // An SQL routine exception is DataSource/UNAVAILABLE. The external-routine entries further
      // down are DataSource/INTERNAL instead.
      put(Sqlstate.SQL_ROUTINE_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNAVAILABLE));
      put(Sqlstate.FUNCTION_EXECUTED_NO_RETURN_STATEMENT,
          new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
      // The data-access restrictions on SQL routines (modifying, prohibited statement, reading)
      // are client argument errors.
      put(Sqlstate.MODIFYING_SQL_DATA_NOT_PERMITTED,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.PROHIBITED_SQL_STATEMENT_ATTEMPTED,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.READING_SQL_DATA_NOT_PERMITTED,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_CURSOR_NAME,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.EXTERNAL_ROUTINE_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.CONTAINING_SQL_NOT_PERMITTED,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // The _38 variants are separate keys from the states above with the same base names, so each
      // needs its own put. Both sets map to Client/INVALID_ARGUMENT.
      put(Sqlstate.MODIFYING_SQL_DATA_NOT_PERMITTED_38,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.PROHIBITED_SQL_STATEMENT_ATTEMPTED_38,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.READING_SQL_DATA_NOT_PERMITTED_38,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.EXTERNAL_ROUTINE_INVOCATION_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      // An invalid returned SQLSTATE, the external null-value state and the trigger,
      // set-returning-function and event-trigger protocol violations are attributed to the data
      // source as INTERNAL.
      put(Sqlstate.INVALID_SQLSTATE_RETURNED,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.External_NULL_VALUE_NOT_ALLOWED,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.TRIGGER_PROTOCOL_VIOLATED,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.SRF_PROTOCOL_VIOLATED,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.EVENT_TRIGGER_PROTOCOL_VIOLATED,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      // Savepoint states are also DataSource/INTERNAL, while invalid catalog and schema names
      // after them return to Client/INVALID_ARGUMENT.
      put(Sqlstate.SAVEPOINT_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.INVALID_SAVEPOINT_SPECIFICATION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.INVALID_CATALOG_NAME,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_SCHEMA_NAME,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Rollback-family states differ by status. The rollback class and
      // statement-completion-unknown are UNKNOWN, serialization failure is FAILED_PRECONDITION,
      // and transaction integrity violations and deadlock are INVALID_ARGUMENT, all with a Client
      // source.
      put(Sqlstate.POSTGRES_TRANSACTION_ROLLBACK,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.UNKNOWN));
      put(Sqlstate.TRANSACTION_INTEGRITY_CONSTRAINT_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.SERIALIZATION_FAILURE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION));
      put(Sqlstate.STATEMENT_COMPLETION_UNKNOWN,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.UNKNOWN));
      put(Sqlstate.DEADLOCK_DETECTED,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // The syntax-error/access-rule class and every specific state from here through
      // WITH_CHECK_OPTION_VIOLATION map to Client/INVALID_ARGUMENT. Insufficient privilege is
      // included, so it does not report UNAUTHENTICATED.
      put(Sqlstate.SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.SYNTAX_ERROR,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INSUFFICIENT_PRIVILEGE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.CANNOT_COERCE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.GROUPING_ERROR,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.WINDOWING_ERROR,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_RECURSION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVLAID_FOREIGN_KEY,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_NAME,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.NAME_TOO_LONG,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.RESERVED_NAME,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DATATYPE_MISMATCH,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INDETERMINATE_DATATYPE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.COLLATION_MISMATCH,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INDETERMINATE_COLLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.WRONG_OBJECT_TYPE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.GENERATED_ALWAYS,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Undefined, duplicate and ambiguous object states (columns, functions, tables, parameters,
      // aliases and so on) are all treated as client argument errors.
      put(Sqlstate.UNDEFINED_COLUMN,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.UNDEFINED_FUNCTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.UNDEFINED_TABLE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.UNDEFINED_PARAMETER,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.UNDEFINED_OBJECT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DUPLICATE_COLUMN,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DUPLICATE_CURSOR,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DUPLICATE_DATABASE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DUPLICATE_FUNCTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DUPLICATE_PREPARED_STATEMENT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DUPLICATE_SCHEMA,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DUPLICATE_TABLE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DUPLICATE_ALIAS,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DUPLICATE_OBJECT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.AMBIGUOUS_COLUMN,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.AMBIGUOUS_FUNCTION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.AMBIGUOUS_PARAMETER,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.AMBIGUOUS_ALIAS,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Invalid reference and definition states for columns, cursors, databases, functions,
      // prepared statements, schemas, tables and objects keep the same Client/INVALID_ARGUMENT
      // mapping.
      put(Sqlstate.INVALID_COLUMN_REFERENCE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_COLUMN_DEFINITION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_CURSOR_DEFINITION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_DATABASE_DEFINITION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_FUNCTION_DEFINITION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_PREPARED_STATEMENT_DEFINITION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_SCHEMA_DEFINITION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_TABLE_DEFINITION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.INVALID_OBJECT_DEFINITION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.WITH_CHECK_OPTION_VIOLATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Insufficient resources, disk full and out of memory are DataSource/RESOURCE_EXHAUSTED. The
      // connection-count, configuration-limit and program-limit states that follow share the
      // status but name Configuration as the source.
      put(Sqlstate.INSUFFICIENT_RESOURCES,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.RESOURCE_EXHAUSTED));
      put(Sqlstate.DISK_FULL,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.RESOURCE_EXHAUSTED));
      put(Sqlstate.OUT_OF_MEMORY,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.RESOURCE_EXHAUSTED));
      put(Sqlstate.TOO_MANY_CONNECTIONS,
          new TableauErrorInfo(TableauErrorSource.Configuration, TableauStatusCode.RESOURCE_EXHAUSTED));
      put(Sqlstate.CONFIGURATION_LIMIT_EXCEEDED,
          new TableauErrorInfo(TableauErrorSource.Configuration, TableauStatusCode.RESOURCE_EXHAUSTED));
      put(Sqlstate.PROGRAM_LIMIT_EXCEEDED,
          new TableauErrorInfo(TableauErrorSource.Configuration, TableauStatusCode.RESOURCE_EXHAUSTED));
      // Statement complexity and the column and argument limits count as client argument errors,
      // not as resource exhaustion, even though they sit among the limit states.
      put(Sqlstate.STATEMENT_TOO_COMPLEX,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.TOO_MANY_COLUMNS,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.TOO_MANY_ARGUMENTS,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // An object not in its prerequisite state is FAILED_PRECONDITION. An object in use, an
      // unchangeable runtime parameter and an unavailable lock are INVALID_ARGUMENT.
      put(Sqlstate.OBJECT_NOT_IN_PREREQUISITE_STATE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION));
      put(Sqlstate.OBJECT_IN_USE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.CANT_CHANGE_RUNTIME_PARAM,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.LOCK_NOT_AVAILABLE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Operator intervention is DataSource/UNKNOWN. QUERY_CANCELED on the next entry is the one
      // state in this table mapped to CANCELLED.
      put(Sqlstate.OPERATOR_INTERVENTION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNKNOWN));
      put(Sqlstate.QUERY_CANCELED,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.CANCELLED));
      // Administrative and crash shutdowns, cannot-connect-now and a dropped database are all
      // reported as DataSource/UNAVAILABLE.
      put(Sqlstate.ADMIN_SHUTDOWN,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNAVAILABLE));
      put(Sqlstate.CRASH_SHUTDOWN,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNAVAILABLE));
      put(Sqlstate.CANNOT_CONNECT_NOW,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNAVAILABLE));
      put(Sqlstate.DATABASE_DROPPED,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNAVAILABLE));
      // System and I/O errors are DataSource/INTERNAL. Undefined or duplicate files and a too-old
      // snapshot are client argument errors.
      put(Sqlstate.SYSTEM_ERROR,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.IO_ERROR,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.UNDEFINED_FILE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.DUPLICATE_FILE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.SNAPSHOT_TOO_OLD,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // A config-file error names Configuration as the source with INVALID_ARGUMENT. A lock file
      // that already exists is treated as a client error.
      put(Sqlstate.CONFIG_FILE_ERROR,
          new TableauErrorInfo(TableauErrorSource.Configuration, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.LOCK_FILE_EXISTS,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Foreign-data-wrapper states are mostly Client/INVALID_ARGUMENT. FDW_COLUMN_NAME_NOT_FOUND
      // uses NOT_FOUND, while FDW_SCHEMA_NOT_FOUND and FDW_TABLE_NOT_FOUND below keep
      // INVALID_ARGUMENT.
      put(Sqlstate.FDW_ERROR,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_COLUMN_NAME_NOT_FOUND,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
      put(Sqlstate.FDW_DYNAMIC_PARAMETER_VALUE_NEEDED,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_FUNCTION_SEQUENCE_ERROR,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INCONSISTENT_DESCRIPTOR_INFORMATION,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_ATTRIBUTE_VALUE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_COLUMN_NAME,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_COLUMN_NUMBER,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_DATA_TYPE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_DATA_TYPE_DESCRIPTORS,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_DESCRIPTOR_FIELD_IDENTIFIER,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_HANDLE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_OPTION_INDEX,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_OPTIN_NAME,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_STRING_LENGTH_OR_BUFFER_LENGTH,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_STRING_FORMAT,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_INVALID_USE_OF_NULL_POINTER,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_TOO_MANY_HANDLES,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // FDW_OUT_OF_MEMORY is a separate key from OUT_OF_MEMORY and maps to Client/INVALID_ARGUMENT
      // rather than DataSource/RESOURCE_EXHAUSTED.
      put(Sqlstate.FDW_OUT_OF_MEMORY,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_NO_SCHEMAS,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_OPTION_NAME_NOT_FOUND,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_REPLY_HANDLE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_SCHEMA_NOT_FOUND,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.FDW_TABLE_NOT_FOUND,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Failing to create an execution or reply is DataSource/UNKNOWN. Failing to establish the
      // wrapper connection is DataSource/UNAVAILABLE, like the other connection failures.
      put(Sqlstate.FDW_UNABLE_TO_CREATE_EXECUTION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNKNOWN));
      put(Sqlstate.FDW_UNABLE_TO_CREATE_REPLY,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNKNOWN));
      put(Sqlstate.FDW_UNABLE_TO_ESTABLISH_CONNECTION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.UNAVAILABLE));
      // A PL/pgSQL error and a raised exception are DataSource/INTERNAL. No data found, too many
      // rows and assert failure after them are client argument errors.
      put(Sqlstate.PLPGSQL_ERROR,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.RAISE_EXCEPTION,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.NO_DATA_FOUND,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.TOO_MANY_ROWS,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      put(Sqlstate.ASSERT_FAILURE,
          new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
      // Internal error and index corruption are DataSource/INTERNAL. DATA_CORRUPTED on the next
      // entry is the one state here mapped to DATA_LOSS.
      put(Sqlstate.INTERNAL_ERROR,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
      put(Sqlstate.DATA_CORRUPTED,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.DATA_LOSS));
      put(Sqlstate.INDEX_CORRUPTED,
          new TableauErrorInfo(TableauErrorSource.DataSource, TableauStatusCode.INTERNAL));
    }
  };

  /**
   * Created on the first getInstance call. Being private, only this class assigns it, so it always
   * holds a plain BaseSqlstateClassifier and never a subclass instance.
   */
  private static BaseSqlstateClassifier s_instance = null;

  /**
   * Protected, so outside code gets the shared object from getInstance while subclasses can still
   * construct themselves.
   */
  protected BaseSqlstateClassifier() { }

  /**
   * The first call creates the instance and later calls return that same object. The table it
   * reads is the static map, so every instance returns the same mappings.
   */
  public static BaseSqlstateClassifier getInstance() {
    if (s_instance == null) {
      s_instance = new BaseSqlstateClassifier();
    }
    return s_instance;
  }

  /**
   * Writes into the shared static map, so the change is seen by every instance, including the one
   * from getInstance. An existing key has its value replaced. For example, mapping DATA_EXCEPTION
   * to Client/INVALID_ARGUMENT here changes what makeServerStatusInfo returns for that state
   * everywhere. Storing a null errorInfo makes later lookups of that state throw
   * NullPointerException in the getters below.
   */
  protected void addOrUpdateErrorInformation(Sqlstate sqlState, TableauErrorInfo errorInfo) {
    s_errorMap.put(sqlState, errorInfo);
  }

  /**
   * Reads the source from the map entry. For a state with no entry, get returns null and
   * dereferencing it throws NullPointerException, so every non-null state passed to
   * makeServerStatusInfo must be in the table.
   */
  private TableauErrorSource getTableauErrorSource(Sqlstate sqlState) {
    return s_errorMap.get(sqlState).getErrorSource();
  }

  /**
   * Same lookup as getTableauErrorSource, but it returns the status half of the pair. A state with
   * no entry throws NullPointerException here as well.
   */
  private com.elverel.server.status.reporting.TableauStatusCode getTableauStatusCode(
      Sqlstate sqlState) {
    return s_errorMap.get(sqlState).getStatusCode();
  }

  /**
   * Builds a ServerStatusInfo from the caller's code plus the source and status looked up for
   * sqlState. Example: (code, Sqlstate.QUERY_CANCELED) gives Client and CANCELLED, while (code,
   * null) gives NeedsClassification and UNKNOWN.
   */
  public com.elverel.server.status.reporting.ServerStatusInfo makeServerStatusInfo(
      int uniqueHexCode,
      Sqlstate sqlState) {
    // The numeric code is wrapped unchanged. It plays no part in choosing the source or status.
    TableauErrorCode errorCode =
        new TableauErrorCode(uniqueHexCode);

    // These defaults are only returned when sqlState is null. Every non-null state overwrites both
    // of them from its map entry.
    com.elverel.server.status.reporting.TableauErrorSource errorSource =
        com.elverel.server.status.reporting.TableauErrorSource.NeedsClassification;
    com.elverel.server.status.reporting.TableauStatusCode statusCode =
        com.elverel.server.status.reporting.TableauStatusCode.UNKNOWN;

    // Only a null state skips the lookup. A non-null state that is missing from the map throws
    // NullPointerException rather than falling back to the defaults.
    if (sqlState != null) {
      // Source and status are read from the same map entry by two separate lookups, so together
      // they describe one TableauErrorInfo.
      errorSource = getTableauErrorSource(sqlState);
      statusCode = getTableauStatusCode(sqlState);
    }

    // The ServerStatusInfo is newly built on each call.
    return new com.elverel.server.status.reporting.ServerStatusInfo(errorCode, errorSource, statusCode);
  }
}
