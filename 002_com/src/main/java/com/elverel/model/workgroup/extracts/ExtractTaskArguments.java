/*
 * Holds the parameters of an extract task and converts them to and from a positional argument list
 * for background worker jobs. marshallArguments writes eleven slots and unmarshallArguments reads
 * them back in the same order, so the two methods must change together. Appending new values at
 * the end leaves existing positions unchanged. The first three slots are mandatory on reading and
 * the rest are optional. equals and hashCode cover every field, so two instances holding the same
 * values compare equal.
 */
package com.elverel.model.workgroup.extracts;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsBaseClass;
import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsMarshaller;
import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsUnmarshaller;

import java.util.List;
import java.util.Objects;

/**
 * ExtractTaskArguments handles argument marshalling for extract tasks
 */
public class ExtractTaskArguments extends WorkerJobArgumentsBaseClass
{

    /**
     * Serialized by its enum name and restored with valueOf, so renaming a constant breaks reading
     * any list written with the old name.
     */
    private ITask.TargetType m_targetObjectType;
    private Integer m_targetObjectId;
    private String m_targetName;
    private Integer m_taskId;
    private Integer m_siteId;
    private Integer m_userId;
    private String m_materializedCalcOption;
    private String m_subIds;
    private Boolean m_encrypt;
    private Integer m_consecutiveFailureCount;

    /**
     * Builds an empty instance and fills it from the list through the inherited fromArguments; a
     * subclass declares its own static factory to get its own type back.
     */
    public static ExtractTaskArguments createFromArguments(final List<Object> args)
    {
        ExtractTaskArguments parsedArguments = new ExtractTaskArguments();
        parsedArguments.fromArguments(args);
        return parsedArguments;
    }

    /**
     * Slot order: 0 target type, 1 target id, 2 target name, 3 task id, 4 placeholder, 5 site, 6
     * user, 7 materialized calc option, 8 sub ids, 9 encrypt, 10 consecutive failure count;
     * StartersExtractTaskArguments appends slot 11.
     */
    @Override
    protected void marshallArguments(WorkerJobArgumentsMarshaller marshaller)
    {
        // Calls toString on the target type, so marshalling an instance whose target type was
        // never set throws NullPointerException.
        marshaller.add(m_targetObjectType.toString());
        marshaller.add(m_targetObjectId);
        marshaller.add(m_targetName);
        marshaller.add(m_taskId);
        marshaller.add((String)null); // unused argument slot, kept so positions stay stable
        marshaller.add(m_siteId);
        marshaller.add(m_userId);
        marshaller.add(m_materializedCalcOption);
        marshaller.add(m_subIds);
        marshaller.add(m_encrypt);
        marshaller.add(m_consecutiveFailureCount);
    }

    /**
     * Must mirror marshallArguments slot for slot. Dropping the skip at slot 4 would read that
     * null as the site id and shift every later field by one.
     */
    @Override
    protected void unmarshallArguments(WorkerJobArgumentsUnmarshaller unmarshaller)
    {
        // valueOf throws IllegalArgumentException for a name that matches no TargetType constant.
        m_targetObjectType = ITask.TargetType.valueOf(unmarshaller.nextMandatoryArgument(String.class));
        m_targetObjectId = unmarshaller.nextMandatoryArgument(Integer.class);
        m_targetName = unmarshaller.nextMandatoryArgument(String.class);
        m_taskId = unmarshaller.nextOptionalArgument(Integer.class);
        unmarshaller.nextOptionalArgument(); // skip the unused argument slot
        m_siteId = unmarshaller.nextOptionalArgument(Integer.class);
        m_userId = unmarshaller.nextOptionalArgument(Integer.class);
        m_materializedCalcOption = unmarshaller.nextOptionalArgument(String.class);
        m_subIds = unmarshaller.nextOptionalArgument(String.class);
        m_encrypt = unmarshaller.nextOptionalArgument(Boolean.class);
        m_consecutiveFailureCount = unmarshaller.nextOptionalArgument(Integer.class);
    }

    public ITask.TargetType getTargetType() {
        return m_targetObjectType;
    }

    public void setTargetType(final ITask.TargetType targetObjectType) {
        m_targetObjectType = targetObjectType;
    }

    public Integer getTargetId() {
        return m_targetObjectId;
    }

    public void setTargetId(final Integer targetObjectId) {
        m_targetObjectId = targetObjectId;
    }

    public String getTargetName() {
        return m_targetName;
    }

    public void setTargetName(final String targetName) {
        m_targetName = targetName;
    }

    public Integer getTaskId() {
        return m_taskId;
    }

    public void setTaskId(final Integer taskId) {
        m_taskId = taskId;
    }

    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(final Integer siteId) {
        m_siteId = siteId;
    }

    public Integer getUserId() {
        return m_userId;
    }

    public void setUserId(final Integer userId) {
        m_userId = userId;
    }

    public String getMaterializedCalcOption() {
        return m_materializedCalcOption;
    }

    public void setMaterializedCalcOption(final String materializedCalcOption) {
        m_materializedCalcOption = materializedCalcOption;
    }

    /**
     * The sub-ids value is kept as one opaque string; this class neither splits nor validates it.
     */
    public String getSubIdsOption() {
        return m_subIds;
    }

    public void setSubIdsOption(final String subIds) {
        m_subIds = subIds;
    }

    public Boolean getEncryptOption() {
        return m_encrypt;
    }

    public void setEncryptOption(final Boolean encrypt) {
        m_encrypt = encrypt;
    }

    public Integer getConsecutiveFailureCount() { return m_consecutiveFailureCount; }

    public void setConsecutiveFailureCount(final Integer consecutiveFailureCount) { m_consecutiveFailureCount = consecutiveFailureCount; }

    /**
     * Requires the exact same class, so a StartersExtractTaskArguments never equals an
     * ExtractTaskArguments even when the shared fields match. The enum is compared by identity and
     * the rest null-safely.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ExtractTaskArguments that = (ExtractTaskArguments) o;
        return m_targetObjectType == that.m_targetObjectType &&
               Objects.equals(m_targetObjectId, that.m_targetObjectId) &&
               Objects.equals(m_targetName, that.m_targetName) &&
               Objects.equals(m_taskId, that.m_taskId) &&
               Objects.equals(m_siteId, that.m_siteId) &&
               Objects.equals(m_userId, that.m_userId) &&
               Objects.equals(m_materializedCalcOption, that.m_materializedCalcOption) &&
               Objects.equals(m_subIds, that.m_subIds) &&
               Objects.equals(m_encrypt, that.m_encrypt) &&
               Objects.equals(m_consecutiveFailureCount, that.m_consecutiveFailureCount);
    }

    /**
     * Hashes the same ten fields that equals compares, so equal instances get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
            m_targetObjectType,
            m_targetObjectId,
            m_targetName,
            m_taskId,
            m_siteId,
            m_userId,
            m_materializedCalcOption,
            m_subIds,
            m_encrypt,
            m_consecutiveFailureCount);
    }
}
