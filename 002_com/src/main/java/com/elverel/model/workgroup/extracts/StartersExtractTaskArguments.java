/*
 * Extends the extract task arguments with one optional credentials id, appended after every parent
 * slot so the parent's positions are unchanged.
 */
package com.elverel.model.workgroup.extracts;

import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsMarshaller;
import com.elverel.domain.backgroundjobs.jobargs.WorkerJobArgumentsUnmarshaller;

import java.util.List;
import java.util.Objects;

/**
 * Extract task arguments with an additional credentials id
 */
public class StartersExtractTaskArguments extends ExtractTaskArguments
{

    private Integer m_credentialsId;

    /**
     * This static method hides rather than overrides the parent's factory, so it must be called on
     * this class for the credentials slot to be read.
     */
    public static StartersExtractTaskArguments createFromArguments(final List<Object> args) {
        StartersExtractTaskArguments parsedArguments = new StartersExtractTaskArguments();
        parsedArguments.fromArguments(args);
        return parsedArguments;
    }

    /**
     * Parent slots 0 to 10 are written first, which makes the credentials id slot 11;
     * unmarshallArguments reads it from the same position.
     */
    @Override
    protected void marshallArguments(WorkerJobArgumentsMarshaller marshaller)
    {
        super.marshallArguments(marshaller);
        marshaller.add(m_credentialsId);
    }

    @Override
    protected void unmarshallArguments(WorkerJobArgumentsUnmarshaller unmarshaller) {
        super.unmarshallArguments(unmarshaller);
        m_credentialsId = unmarshaller.nextOptionalArgument(Integer.class);
    }

    public Integer getCredentialsId() {
        return m_credentialsId;
    }

    public void setCredentialsId(final Integer credentialsId) {
        m_credentialsId = credentialsId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // super.equals also checks the exact class and all parent fields, so only the credentials
        // id remains to compare here. hashCode folds the parent hash together with it to stay
        // consistent.
        if (!super.equals(o)) {
            return false;
        }
        final StartersExtractTaskArguments that = (StartersExtractTaskArguments) o;
        return Objects.equals(m_credentialsId, that.m_credentialsId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), m_credentialsId);
    }
}
