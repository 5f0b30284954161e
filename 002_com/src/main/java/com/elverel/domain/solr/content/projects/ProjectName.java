/*
 * Gives a lightweight view of a Solr project document that exposes only its id and name, read from
 * the wrapped document through ProjectDocumentFields on each call.
 */
package com.elverel.domain.solr.content.projects;

import com.elverel.domain.content.projects.IProjectName;
import com.elverel.domain.solr.content.projects.schema.ProjectDocumentFields;

import org.apache.solr.common.SolrDocument;

public class ProjectName implements IProjectName
{
    private final SolrDocument m_document;
    public ProjectName(SolrDocument document)
    {
        m_document = document;
    }

    public int getId()
    {
        return ProjectDocumentFields.ID.getFieldValueFromDocument(m_document);
    }

    public String getName()
    {
        return ProjectDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }
}
