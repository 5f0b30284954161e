package com.elverel.domain.extractdata;

import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsBaseClass;
import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsMarshaller;
import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsUnmarshaller;
import com.elverel.domain.extractdata.model.ExtractOperation;
import com.elverel.domain.extractdata.model.ExtractableResourceType;
import com.elverel.domain.extractdata.model.TransactionLevel;

import java.util.List;
import java.util.Objects;

/**
 * POJO object used for packing and unpacking the parameters of an extract operation task,
 * converting the individual arguments to a List<>
 */
public class ExtractOperationTaskArguments extends WorkerJobArgumentsBaseClass {

    /**
     * Factory method to create a new <code>ExtractOperationTaskArguments</code>
     * instance from a job argument list.
     *
     * @param args Job argument list.
     * @return new <code>ExtractOperationTaskArguments</code> instance.
     */
    public static ExtractOperationTaskArguments createFromArguments(final List<Object> args)
    {
        // The fields are filled from args in the positional order that unmarshallArguments reads.
        final ExtractOperationTaskArguments parsedArguments = new ExtractOperationTaskArguments();
        parsedArguments.fromArguments(args);
        return parsedArguments;
    }

    /**
     * Adds the data object properties to the argument list in order
     *
     * @param marshaller WorkerJobArgumentsMarshaller to which to stream the parameters.
     */
    protected void marshallArguments(final WorkerJobArgumentsMarshaller marshaller)
    {
        // This order is the storage format. unmarshallArguments reads the same eight positions in
        // the same order, so a change to one must be made to the other, or stored job arguments
        // will be read into the wrong fields.
        marshaller.add(m_taskId);
        marshaller.add(m_taskTitle);
        marshaller.add(m_extractableObjectId);
        // Enums are stored as their toString text and read back with valueOf, so that text must
        // equal the constant name. Renaming a constant breaks arguments that are already queued.
        marshaller.add(m_extractableResourceType.toString());
        marshaller.add(m_extractOperation.toString());
        // The starting item ids are one String, not a list.
        marshaller.add(m_startingItemIds);
        // m_transactionLevel must be set, because toString is called on it here.
        marshaller.add(m_transactionLevel.toString());
        marshaller.add(m_commandId);
    }

    /**
     * Populates the instance fields from the ordered data list instance in the specified unmarshaller.
     *
     * @param unmarshaller WorkerJobArgumentsUnmarshaller from which to extract the parameters.
     */
    protected void unmarshallArguments(final WorkerJobArgumentsUnmarshaller unmarshaller)
    {
        // The task id and title may be absent. The object id, resource type and operation are
        // mandatory.
        m_taskId = unmarshaller.nextOptionalArgument(Integer.class);
        m_taskTitle = unmarshaller.nextOptionalArgument(String.class);
        m_extractableObjectId = unmarshaller.nextMandatoryArgument(String.class);
        // valueOf throws IllegalArgumentException for a name the enum does not define.
        m_extractableResourceType = ExtractableResourceType.valueOf(unmarshaller.nextMandatoryArgument(String.class));
        m_extractOperation = ExtractOperation.valueOf(unmarshaller.nextMandatoryArgument(String.class));
        m_startingItemIds = unmarshaller.nextOptionalArgument(String.class);
        // This argument is read as optional, but valueOf needs a non-null name.
        m_transactionLevel = TransactionLevel.valueOf(unmarshaller.nextOptionalArgument((String.class)));
        m_commandId = unmarshaller.nextOptionalArgument(String.class);
    }

    /**
     * Gets the id of the extract operation task.
     *
     * @return the id of the extract operation task.
     */
    public Integer getTaskId()
    {
        return m_taskId;
    }

    /**
     * Sets the id of the extract operation task.
     *
     * @param taskId the id of the extract operation task.
     */
    public void setTaskId(final Integer taskId)
    {
        m_taskId = taskId;
    }

    /**
     * Gets the name of the extract operation task.
     *
     * @return the name of the extract operation task.
     */
    public String getTaskTitle()
    {
        return m_taskTitle;
    }

    /**
     * Sets the name of the extract operation task.
     *
     * @param taskTitle the name of the extract operation task.
     */
    public void setTaskTitle(final String taskTitle)
    {
        m_taskTitle = taskTitle;
    }

    /**
     * Gets the extractable resource object id
     * @return the object id of the extractable resource object
     */
    public String getExtractableObjectId() {
        return this.m_extractableObjectId;
    }

    /**
     * Sets the extractable resource object id
     * @param extractableObjectId extractable resource object id to set
     */
    public void setExtractableObjectId(String extractableObjectId) {
        this.m_extractableObjectId = extractableObjectId;
    }

    /**
     * Gets the extractable resource type
     * @return The extractable resource type
     */
    public ExtractableResourceType getExtractableResourceType() {
        return m_extractableResourceType;
    }

    /**
     * Sets the extractable resource type
     * @param extractableResourceType extractable resource type to set
     */
    public void setExtractableResourceType(ExtractableResourceType extractableResourceType) {
        this.m_extractableResourceType = extractableResourceType;
    }

    /**
     * Gets the extract operation
     * @return the extract operation
     */
    public ExtractOperation getExtractOperation() {
        return this.m_extractOperation;
    }

    /**
     * Sets the extract operation
     * @param extractOperation extract operation to set
     */
    public void setExtractOperation(ExtractOperation extractOperation) {
        this.m_extractOperation = extractOperation;
    }

    /**
     * Gets the transaction level
     * @return The transaction level
     */
    public TransactionLevel getTransactionLevel() {
        return m_transactionLevel;
    }

    /**
     * Sets the transaction level
     * @param transactionLevel transaction level to set
     */
    public void setTransactionLevel(TransactionLevel transactionLevel) {
        this.m_transactionLevel = transactionLevel;
    }

    /**
     * Gets the starting item ids
     * @return The starting item ids
     */
    public String getStartingItemIds() {
        return this.m_startingItemIds;
    }

    /**
     * Sets the starting item ids
     * @param startingItemIds starting item ids to set
     */
    public void setStartingItemIds(String startingItemIds) {
        this.m_startingItemIds = startingItemIds;
    }

    /**
     * Gets the command id
     * @return the command id
     */
    public String getCommandId()
    {
        return this.m_commandId;
    }

    /**
     * Sets the command id
     * @param commandId command id to set
     */
    public void setCommandId(String commandId)
    {
        this.m_commandId = commandId;
    }

    /**
     * All eight marshalled fields take part. Enums are compared by identity, and the other fields
     * with Objects.equals, so null equals null.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final ExtractOperationTaskArguments that = (ExtractOperationTaskArguments)o;
        return Objects.equals(this.m_taskId, that.m_taskId) &&
                Objects.equals(this.m_taskTitle, that.m_taskTitle) &&
                Objects.equals(this.m_extractableObjectId, that.m_extractableObjectId) &&
                m_extractableResourceType == that.m_extractableResourceType &&
                m_extractOperation == that.m_extractOperation &&
                m_transactionLevel == that.m_transactionLevel &&
                Objects.equals(this.m_startingItemIds, that.m_startingItemIds) &&
                Objects.equals(this.m_commandId, that.m_commandId);
    }

    /**
     * This hashes the same eight fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode()
    {
        return Objects
                .hash(m_taskId, m_taskTitle, m_extractableObjectId, m_extractableResourceType, m_extractOperation,
                        m_startingItemIds, m_transactionLevel, m_commandId);
    }

    private Integer m_taskId;
    private String m_taskTitle;
    private String m_extractableObjectId;
    private ExtractableResourceType m_extractableResourceType;
    private ExtractOperation m_extractOperation;
    private String m_startingItemIds;
    private TransactionLevel m_transactionLevel;
    private String m_commandId;
}
