/*
 * Persists one error recorded against a flow run as a JPA entity mapped to flow_run_errors, with
 * Hibernate reading and writing every column through the annotated getters and setters. The raw
 * error_type string is turned into a FlowRunErrorCode on demand through a fixed lookup table,
 * where several source strings can collapse into one code. Message parameters live in one YAML
 * text column and are exposed as a list of strings, converted in each direction on every call. The
 * flow, its run, the output step and the output step run are many-to-one references held by
 * foreign key.
 */
package com.elverel.domain.content.flows.entity;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowRunErrorCode;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.utils.yaml.YamlHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "flow_run_errors")
public class FlowRunError implements Serializable {

  /**
   * Stored by constant name through EnumType.STRING in object_type, so renaming a constant would
   * leave existing rows that hold the old name unreadable as that value.
   */
  public enum ObjectType {
    Connection,
    Node
  }
  /**
   * Error type strings as they appear in error_type; every constant below is a key in
   * FLOW_RUN_ERROR_CODE_LOOKUP, and matching is on the exact, case-sensitive string value, not the
   * constant name.
   */
  private static final String ERROR = "Error";
  private static final String EXPRESSION_ERROR = "ExpressionError";
  private static final String NODE_ERROR = "NodeError";
  private static final String INPUT_CONNECTIVITY_ERROR = "InputConnectivityError";
  private static final String OUTPUT_CONNECTIVITY_ERROR = "OutputConnectivityError";
  private static final String PUBLISHING_NODE_ERROR = "PublishingNodeError";
  private static final String NODE_EXECUTION_ERROR = "NodeExecutionError";
  private static final String MAESTRO_DOCUMENT_ERROR = "MaestroDocumentError";
  private static final String LOOM_SYSTEM_ERROR = "LoomSystemError";
  private static final String LOOM_COMPILATION_ERROR = "LoomCompilationError";
  private static final String IRRELEVANT_LOOM_COMPILATION_ERROR = "IrrelevantLoomCompilationError";
  private static final String INVALID_INPUT_CREDENTIALS_ERROR = "InvalidInputCredentialsError";
  private static final String MISSING_INPUT_DRIVER_ERROR = "MissingInputDriverError";
  private static final String UNAPPROVED_INPUT_FILE_PATH_ERROR = "UnapprovedInputFilePathError";
  private static final String UNAPPROVED_OUTPUT_FILE_PATH_ERROR = "UnapprovedOutputFilePathError";
  /**
   * The value reads Features, plural, unlike the constant name, and that value is what a stored
   * error_type must equal to match.
   */
  private static final String UNSUPPORTED_DOCUMENT_FEATURE_ERROR = "UnsupportedDocumentFeaturesError";
  private static final String PUBLISH_DATASOURCE_PERMISSIONS_ERROR = "PublishDatasourcePermissionsNodeError";
  private static final String WRITE_TO_DB_DISABLED_ERROR = "WriteToDatabaseDisabledError";
  private static final String WRITE_TO_DB_WINDOWS_AUTH_ERROR = "WriteToDBNodeUsesWindowsAuthError";
  private static final String FAILED_TO_CONNECT_EXTERNAL_RESOURCE_ERROR = "FailedToConnectExternalResourceError";
  private static final String INVALID_CONNECTION_CREDENTIALS = "InvalidConnectionCredentials";
  private static final String MISSING_DRIVERS_FOR_CONNECTION = "MissingDriversForConnection";
  private static final String MISSING_CONNECTION_INFORMATION = "MissingConnectionInformation";
  private static final String FLOW_PROCESSOR_INTERNAL_CONNECTION_ERROR = "FlowProcessorInternalConnectionError";
  private static final String CANNOT_CONNECT_INPUT_DATASOURCE = "CannotConnectInputDatasource";
  private static final String INPUT_DATASOURCE_MISSING_DB_NAME = "InputDatasourceMissingDBName";
  private static final String INPUT_DATASOURCE_HAS_USER_REFERENCE = "InputDatasourceHasUserReference";
  /**
   * Several bare names like this repeat an Error-suffixed type above and resolve to the same code,
   * e.g. UnapprovedInputFilePath and UnapprovedInputFilePathError both yield
   * UNAPPROVED_INPUT_FILE_PATH_ERROR.
   */
  private static final String UNAPPROVED_INPUT_FILE_PATH = "UnapprovedInputFilePath";
  private static final String UNAPPROVED_OUTPUT_FILE_PATH = "UnapprovedOutputFilePath";
  private static final String WRITE_TO_DATABASE_DISABLED = "WriteToDatabaseDisabled";
  private static final String CANNOT_WRITE_TO_DATABASE = "CannotWriteToDatabase";
  private static final String MISSING_TABLE_NAME_FOR_WRITE_TO_DATABASE = "MissingTableNameForWriteToDatabase";
  private static final String OUTPUTS_LOCATION_CONFLICT = "OutputsLocationConflict";
  private static final String OUTPUT_LOCATION_CONFLICT_WITH_INPUT = "OutputLocationConflictWithInput";
  private static final String PUBLISH_OUTPUT_MISSING_URL = "PublishOutputMissingURL";
  private static final String PUBLISH_PROJECT_NOT_FOUND = "PublishProjectNotFound";
  private static final String PUBLISH_FAILED_PERMISSION_DENIED = "PublishFailedPermissionDenied";
  private static final String PUBLISH_DATASOURCE_FAILED = "PublishDatasourceFailed";
  private static final String PUBLISH_DATAROLE_FAILED = "PublishDataRoleFailed";
  private static final String GENERAL_PUBLISHING_ERROR = "GeneralPublishingError";
  private static final String CANNOT_READ_FLOW_FILE = "CannotReadFlowFile";
  private static final String INCOMPATIBLE_FLOW_DOCUMENT = "IncompatibleFlowDocument";
  private static final String CANNOT_RUN_FLOW_WITH_WINDOWS_AUTH = "CannotRunFlowWithWindowsAuth";
  private static final String INCREMENTAL_REFRESH_OUTPUT_MUST_RUN_TOGETHER = "IncrementalRefreshOutputMustRunTogether";
  private static final String INCREMENTAL_REFRESH_OUTPUT_MUST_RUN_IN_SAME_MODE = "IncrementalRefreshOutputMustRunInSameMode";
  private static final String INCREMENTAL_REFRESH_FILTER_IS_NULL = "IncrementalRefreshFilterIsNull";
  private static final String INCREMENTAL_REFRESH_FAILED = "IncrementalRefreshFailed";
  private static final String GENERAL_FLOW_COMPILATION_ERROR = "GeneralFlowCompilationError";
  private static final String CANNOT_WRITE_OUTPUT_FILE = "CannotWriteOutputFile";
  private static final String PYTHON_SCRIPT_EXECUTION_ERROR = "PythonScriptExecutionError";
  private static final String TRANSIENT_EXECUTION_ERROR = "TransientExecutionError";
  private static final String GENERAL_FLOW_EXECUTION_ERROR = "GeneralFlowExecutionError";
  private static final String LOST_SOS_ACCESS = "LostSOSAccess";
  private static final String CANNOT_COPY_FILE_FROM_SOS_TO_FLOWPROCESSOR = "CannotCopyFileFromSOSToFlowProcessor";
  private static final String LOST_VIZPORTAL = "LostVizportal";
  private static final String VIZPORTAL_AUTHENTICATION_ERROR = "VizportalAuthenticationError";
  private static final String NON_LOOM_ERROR = "NonLoomError";
  private static final String GENERAL_FLOW_PROCESSOR_ERROR = "GeneralFlowProcessorError";
  private static final String WRITE_TO_TDE_IS_DEPRECATING = "WriteToTdeIsDeprecating";
  private static final String WRITE_OPTION_NOT_SPECIFIED = "WriteOptionNotSpecified";
  private static final String MISSING_OUTPUT_STEP = "MissingOutputStep";
  private static final String MISSING_OUTPUT_STEP_WITH_SCHEDULE = "MissingOutputStepWithSchedule";
  private static final String UPSTREAM_LINKED_TASK_STEP_FAILED = "UpstreamLinkedTaskStepFailed";
  private static final String TIMEOUT_ERROR = "TimeoutError";
  private static final String THROTTLE_ERROR = "ThrottleError";

  /**
   * Primitive int behind an Integer getter and setter: getId returns 0 until an id is assigned,
   * and setId(null) throws NullPointerException on unboxing.
   */
  private int m_id;
  private String m_errorType;
  private String m_objectId;
  private String m_objectName;
  private ObjectType m_objectType;
  /**
   * Raw message text as received, stored in flowprocessor_raw_error_message and kept apart from
   * the parameters in m_errorMessageParamYaml.
   */
  private String m_errorMessage;
  private String m_exceptionClass;
  private String m_stackTrace;
  /**
   * YAML text of the message parameters; callers go through getErrorMessageParams and
   * setErrorMessageParams rather than this field.
   */
  private String m_errorMessageParamYaml;
  private Flow m_flow;
  private FlowOutputStep m_outputStep;
  private FlowRun m_flowRun;
  private FlowOutputStepRun m_flowOutputStepRun;
  /**
   * Boxed, so a row without a site keeps site_id null rather than 0.
   */
  private Integer m_siteId;
  private String m_errorSource;

  /**
   * The id is drawn from the flow_run_errors_id_seq database sequence when Hibernate inserts the
   * row.
   */
  @SequenceGenerator(name = "FlowRunErrorIdGenerator", sequenceName = "flow_run_errors_id_seq")
  @Id
  @GeneratedValue(generator = "FlowRunErrorIdGenerator")
  public Integer getId() {
    return m_id;
  }

  public void setId(final Integer id) {
    m_id = id;
  }

  /**
   * Each many-to-one here uses the default eager fetch, so loading an error also loads its run,
   * flow, output step and output step run.
   */
  @ManyToOne
  @JoinColumn(name = "flow_run_id")
  public FlowRun getFlowRun() {
    return m_flowRun;
  }

  public void setFlowRun(final FlowRun flowRun) {
    m_flowRun = flowRun;
  }

  @ManyToOne
  @JoinColumn(name = "flow_id")
  public Flow getFlow() {
    return m_flow;
  }

  public void setFlow(final Flow flow) {
    m_flow = flow;
  }

  @ManyToOne
  @JoinColumn(name = "flow_output_step_run_id")
  public FlowOutputStepRun getFlowOutputStepRun() {
    return m_flowOutputStepRun;
  }

  public void setFlowOutputStepRun(final FlowOutputStepRun outputStepRun)  {
    m_flowOutputStepRun = outputStepRun;
  }

  @ManyToOne
  @JoinColumn(name = "flow_output_step_id")
  public FlowOutputStep getFlowOutputStep() {
    return m_outputStep;
  }

  public void setFlowOutputStep(final FlowOutputStep outputStep) {
    m_outputStep = outputStep;
  }

  @Column(name = "object_type")
  @Enumerated(EnumType.STRING)
  public ObjectType getObjectType() {
    return m_objectType;
  }

  public void setObjectType(ObjectType objectType) {
    m_objectType = objectType;
  }

  @Column(name = "object_id")
  public String getObjectId() {
    return m_objectId;
  }

  public void setObjectId(final String objectId) {
    m_objectId = objectId;
  }

  @Column(name = "object_name")
  public String getObjectName() {
    return m_objectName;
  }

  public void setObjectName(final String objectName) {
    m_objectName = objectName;
  }

  @Column(name = "exception_class")
  public String getExceptionClass() {
    return m_exceptionClass;
  }

  public void setExceptionClass(final String exceptionClass) {
    m_exceptionClass = exceptionClass;
  }

  /**
   * The property name and column name differ; queries written against the column must use
   * flowprocessor_raw_error_message.
   */
  @Column(name = "flowprocessor_raw_error_message")
  public String getErrorMessage() {
    return m_errorMessage;
  }

  public void setErrorMessage(final String errorMessage) {
    m_errorMessage = errorMessage;
  }

  @Column(name = "exception_stacktrace")
  public String getStackTrace() {
    return m_stackTrace;
  }

  public void setStackTrace(final String stackTrace) {
    m_stackTrace = stackTrace;
  }

  /**
   * Expected to hold one of the strings declared at the top of the class; getFlowRunErrorCode
   * depends on an exact match.
   */
  @Column(name = "error_type")
  public String getErrorType() {
    return m_errorType;
  }

  public void setErrorType(final String errorType) {
    m_errorType = errorType;
  }

  /**
   * Many-to-one table from error type string to code: for example LostSOSAccess, LostVizportal and
   * GeneralFlowExecutionError all give FLOW_EXECUTION_ERROR, and NonLoomError gives UNKNOWN_ERROR
   * like Error does. ImmutableMap.Builder rejects duplicate keys when build runs, so adding a
   * string already present makes class initialisation fail.
   */
  private static final Map<String, FlowRunErrorCode> FLOW_RUN_ERROR_CODE_LOOKUP =
      new ImmutableMap.Builder<String, FlowRunErrorCode>()
          .put(ERROR, FlowRunErrorCode.UNKNOWN_ERROR)
          .put(NODE_ERROR, FlowRunErrorCode.NODE_COMPILATION_ERROR)
          .put(NODE_EXECUTION_ERROR, FlowRunErrorCode.NODE_EXECUTION_ERROR)
          .put(EXPRESSION_ERROR, FlowRunErrorCode.NODE_EXPRESSION_ERROR)
          .put(INPUT_CONNECTIVITY_ERROR, FlowRunErrorCode.INPUT_CONNECTIVITY_ERROR)
          .put(OUTPUT_CONNECTIVITY_ERROR, FlowRunErrorCode.OUTPUT_CONNECTIVITY_ERROR)
          .put(PUBLISHING_NODE_ERROR, FlowRunErrorCode.PUBLISHING_OUTPUT_ERROR)
          .put(LOOM_SYSTEM_ERROR, FlowRunErrorCode.LOOM_SYSTEM_ERROR)
          .put(LOOM_COMPILATION_ERROR, FlowRunErrorCode.LOOM_COMPILATION_ERROR)
          .put(MAESTRO_DOCUMENT_ERROR, FlowRunErrorCode.MAESTRO_DOCUMENT_ERROR)
          .put(IRRELEVANT_LOOM_COMPILATION_ERROR, FlowRunErrorCode.IRRELEVANT_LOOM_COMPILATION_ERROR)
          .put(TIMEOUT_ERROR, FlowRunErrorCode.TIMEOUT_ERROR)
          .put(THROTTLE_ERROR, FlowRunErrorCode.THROTTLE_ERROR)
          .put(INVALID_INPUT_CREDENTIALS_ERROR, FlowRunErrorCode.INVALID_INPUT_CREDENTIALS_ERROR)
          .put(MISSING_INPUT_DRIVER_ERROR, FlowRunErrorCode.MISSING_INPUT_DRIVER_ERROR)
          .put(UNAPPROVED_INPUT_FILE_PATH_ERROR, FlowRunErrorCode.UNAPPROVED_INPUT_FILE_PATH_ERROR)
          .put(UNAPPROVED_OUTPUT_FILE_PATH_ERROR, FlowRunErrorCode.UNAPPROVED_OUTPUT_FILE_PATH_ERROR)
          .put(UNSUPPORTED_DOCUMENT_FEATURE_ERROR, FlowRunErrorCode.UNSUPPORTED_DOCUMENT_FEATURE_ERROR)
          .put(PUBLISH_DATASOURCE_PERMISSIONS_ERROR, FlowRunErrorCode.PUBLISH_FAILED_PERMISSION_DENIED_ERROR)
          .put(WRITE_TO_DB_DISABLED_ERROR, FlowRunErrorCode.WRITE_TO_DB_DISABLED_ERROR)
          .put(WRITE_TO_DB_WINDOWS_AUTH_ERROR, FlowRunErrorCode.WRITE_TO_DB_WINDOWS_AUTH_ERROR)
          .put(FAILED_TO_CONNECT_EXTERNAL_RESOURCE_ERROR, FlowRunErrorCode.FAILED_TO_CONNECT_EXTERNAL_RESOURCE_ERROR)
          .put(INVALID_CONNECTION_CREDENTIALS, FlowRunErrorCode.INVALID_INPUT_CREDENTIALS_ERROR)
          .put(MISSING_DRIVERS_FOR_CONNECTION, FlowRunErrorCode.MISSING_INPUT_DRIVER_ERROR)
          .put(MISSING_CONNECTION_INFORMATION, FlowRunErrorCode.MISSING_CONNECTION_INFORMATION_ERROR)
          .put(FLOW_PROCESSOR_INTERNAL_CONNECTION_ERROR, FlowRunErrorCode.INPUT_CONNECTIVITY_ERROR)
          .put(CANNOT_CONNECT_INPUT_DATASOURCE, FlowRunErrorCode.CANNOT_CONNECT_INPUT_DATASOURCE_ERROR)
          .put(INPUT_DATASOURCE_MISSING_DB_NAME, FlowRunErrorCode.INPUT_DATASOURCE_MISSING_DB_NAME_ERROR)
          .put(INPUT_DATASOURCE_HAS_USER_REFERENCE, FlowRunErrorCode.INPUT_DATASOURCE_HAS_USER_REFERENCE_ERROR)
          .put(UNAPPROVED_INPUT_FILE_PATH, FlowRunErrorCode.UNAPPROVED_INPUT_FILE_PATH_ERROR)
          .put(UNAPPROVED_OUTPUT_FILE_PATH, FlowRunErrorCode.UNAPPROVED_OUTPUT_FILE_PATH_ERROR)
          .put(WRITE_TO_DATABASE_DISABLED, FlowRunErrorCode.WRITE_TO_DB_DISABLED_ERROR)
          .put(CANNOT_WRITE_TO_DATABASE, FlowRunErrorCode.CANNOT_WRITE_TO_DATABASE_ERROR)
          .put(MISSING_TABLE_NAME_FOR_WRITE_TO_DATABASE, FlowRunErrorCode.MISSING_TABLE_NAME_FOR_WRITE_TO_DATABASE_ERROR)
          .put(OUTPUTS_LOCATION_CONFLICT, FlowRunErrorCode.OUTPUTS_LOCATION_CONFLICT_ERROR)
          .put(OUTPUT_LOCATION_CONFLICT_WITH_INPUT, FlowRunErrorCode.OUTPUT_LOCATION_CONFLICT_WITH_INPUT_ERROR)
          .put(PUBLISH_OUTPUT_MISSING_URL, FlowRunErrorCode.PUBLISH_OUTPUT_MISSING_URL_ERROR)
          .put(PUBLISH_PROJECT_NOT_FOUND, FlowRunErrorCode.PUBLISH_PROJECT_NOT_FOUND_ERROR)
          .put(PUBLISH_FAILED_PERMISSION_DENIED, FlowRunErrorCode.PUBLISH_FAILED_PERMISSION_DENIED_ERROR)
          .put(PUBLISH_DATASOURCE_FAILED, FlowRunErrorCode.PUBLISH_DATASOURCE_FAILED_ERROR)
          .put(PUBLISH_DATAROLE_FAILED, FlowRunErrorCode.PUBLISH_DATAROLE_FAILED_ERROR)
          .put(GENERAL_PUBLISHING_ERROR, FlowRunErrorCode.GENERAL_PUBLISHING_ERROR)
          .put(CANNOT_READ_FLOW_FILE, FlowRunErrorCode.MAESTRO_DOCUMENT_ERROR)
          .put(INCOMPATIBLE_FLOW_DOCUMENT, FlowRunErrorCode.UNSUPPORTED_DOCUMENT_FEATURE_ERROR)
          .put(CANNOT_RUN_FLOW_WITH_WINDOWS_AUTH, FlowRunErrorCode.WRITE_TO_DB_WINDOWS_AUTH_ERROR)
          .put(INCREMENTAL_REFRESH_OUTPUT_MUST_RUN_TOGETHER, FlowRunErrorCode.INCREMENTAL_REFRESH_OUTPUT_MUST_RUN_TOGETHER_ERROR)
          .put(INCREMENTAL_REFRESH_OUTPUT_MUST_RUN_IN_SAME_MODE, FlowRunErrorCode.INCREMENTAL_REFRESH_OUTPUT_MUST_RUN_IN_SAME_MODE_ERROR)
          .put(INCREMENTAL_REFRESH_FILTER_IS_NULL, FlowRunErrorCode.INCREMENTAL_REFRESH_FILTER_IS_NULL_ERROR)
          .put(INCREMENTAL_REFRESH_FAILED, FlowRunErrorCode.INCREMENTAL_REFRESH_FAILED_ERROR)
          .put(GENERAL_FLOW_COMPILATION_ERROR, FlowRunErrorCode.LOOM_COMPILATION_ERROR)
          .put(CANNOT_WRITE_OUTPUT_FILE, FlowRunErrorCode.FLOW_TRANSIENT_EXECUTION_ERROR)
          .put(PYTHON_SCRIPT_EXECUTION_ERROR, FlowRunErrorCode.PYTHON_SCRIPT_EXECUTION_ERROR)
          .put(TRANSIENT_EXECUTION_ERROR, FlowRunErrorCode.FLOW_TRANSIENT_EXECUTION_ERROR)
          .put(GENERAL_FLOW_EXECUTION_ERROR, FlowRunErrorCode.FLOW_EXECUTION_ERROR)
          .put(LOST_SOS_ACCESS, FlowRunErrorCode.FLOW_EXECUTION_ERROR)
          .put(CANNOT_COPY_FILE_FROM_SOS_TO_FLOWPROCESSOR, FlowRunErrorCode.FLOW_EXECUTION_ERROR)
          .put(LOST_VIZPORTAL, FlowRunErrorCode.FLOW_EXECUTION_ERROR)
          .put(VIZPORTAL_AUTHENTICATION_ERROR, FlowRunErrorCode.VIZPORTAL_AUTHENTICATION_ERROR)
          .put(NON_LOOM_ERROR, FlowRunErrorCode.UNKNOWN_ERROR)
          .put(GENERAL_FLOW_PROCESSOR_ERROR, FlowRunErrorCode.LOOM_SYSTEM_ERROR)
          .put(WRITE_TO_TDE_IS_DEPRECATING, FlowRunErrorCode.WRITE_TO_TDE_IS_DEPRECATING)
          .put(WRITE_OPTION_NOT_SPECIFIED, FlowRunErrorCode.WRITE_OPTION_NOT_SPECIFIED)
          .put(MISSING_OUTPUT_STEP, FlowRunErrorCode.MISSING_OUTPUT_STEP)
          .put(MISSING_OUTPUT_STEP_WITH_SCHEDULE, FlowRunErrorCode.MISSING_OUTPUT_STEP_WITH_SCHEDULE)
          .put(UPSTREAM_LINKED_TASK_STEP_FAILED, FlowRunErrorCode.UPSTREAM_LINKED_TASK_STEP_FAILED)
          .build();
  /**
   * Transient, so nothing is stored; the code is recomputed from error_type on each call. A type
   * missing from the table, or a null type, yields null, so callers must handle a missing code.
   * Example: NodeError returns NODE_COMPILATION_ERROR and GeneralFlowProcessorError returns
   * LOOM_SYSTEM_ERROR.
   */
  @Transient
  public IErrorCode getFlowRunErrorCode() {
    return FLOW_RUN_ERROR_CODE_LOOKUP.get(getErrorType());
  }

  @Transient
  public List<String> getErrorMessageParams() {
    // A null column gives a fresh empty mutable list. Otherwise the YAML is parsed, cast to a list
    // and each element converted with toString, so a parsed number or boolean comes back as its
    // text form; YAML that is not a list fails the cast with ClassCastException.
    String paramsYaml = getErrorMessageParamYaml();
    return paramsYaml == null ? new ArrayList<>() : ((List<?>) YamlHelper.loadFromYaml(paramsYaml)).stream().map(Object::toString).collect(Collectors.toList());
  }

  public void setErrorMessageParams(List<String> params) {
    // Replaces the stored YAML wholesale; the values are read back through getErrorMessageParams,
    // which returns them as strings.
    setErrorMessageParamYaml(YamlHelper.dumpToYamlBlock(params));
  }
  
  /**
   * Kept off the public API, yet still mapped to error_message_params because Hibernate accesses
   * properties through the annotated getters.
   */
  @Column(name = "error_message_params")
  protected String getErrorMessageParamYaml() {
    return m_errorMessageParamYaml;
  }

  protected void setErrorMessageParamYaml(String paramsYaml) {
    m_errorMessageParamYaml = paramsYaml;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(final Integer siteId) {
    m_siteId = siteId;
  }

  /**
   * Free-form text with no lookup applied, unlike error_type.
   */
  @Column(name = "error_source")
  public String getErrorSource() {
    return m_errorSource;
  }

  public void setErrorSource(String errorSource) {
    m_errorSource = errorSource;
  }
}
