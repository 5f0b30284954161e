/*
 * Bundles a datasource with its lexicon, its permissions and any credentials already embedded,
 * plus id, name and repository_url attributes. The propOrder fixes the child elements in the order
 * datasource, lexicon, permissions, already_embedded; the three attributes carry no order. Each
 * accessor only reads or replaces a field, so the class adds no rules beyond what JAXB applies.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatasourceLexiconViewModel", propOrder = {"datasource", "lexicon", "permissions", "alreadyEmbedded"})
public class DatasourceLexiconViewModel {

    // A primitive int, so it is always written and reads as 0 when the attribute is absent, unlike
    // the string attributes, which are dropped while null.
    @XmlAttribute(name = "id")
    protected int id;

    @XmlAttribute(name = "name")
    protected String name;

    // Kept as text exactly as received; the XML name uses an underscore while the field uses camel
    // case.
    @XmlAttribute(name = "repository_url")
    protected String repositoryUrl;

    @XmlElement(name = "datasource")
    protected DatasourceViewModel datasource;

    @XmlElement(name = "lexicon")
    protected LexiconViewModel lexicon;

    @XmlElement(name = "permissions")
    protected DatasourcePermissionsViewModel permissions;

    // Null means no already_embedded element is written; a non-null list object still writes the
    // element, even when it holds no entries.
    @XmlElement(name = "already_embedded")
    protected EmbeddedCredentialsViewModelList alreadyEmbedded;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    public void setRepositoryUrl(String value) {
        this.repositoryUrl = value;
    }

    public DatasourceViewModel getDatasource() {
        return datasource;
    }

    public void setDatasource(DatasourceViewModel value) {
        this.datasource = value;
    }

    public LexiconViewModel getLexicon() {
        return lexicon;
    }

    public void setLexicon(LexiconViewModel value) {
        this.lexicon = value;
    }

    public DatasourcePermissionsViewModel getPermissions() {
        return permissions;
    }

    public void setPermissions(DatasourcePermissionsViewModel value) {
        this.permissions = value;
    }

    public EmbeddedCredentialsViewModelList getAlreadyEmbedded() {
        return alreadyEmbedded;
    }

    public void setAlreadyEmbedded(EmbeddedCredentialsViewModelList value) {
        this.alreadyEmbedded = value;
    }
}
