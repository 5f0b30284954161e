/*
 * Maps a row of the roles table and eagerly loads its Capability rows through the capability_roles
 * join table, sorted by capability. The filterCapabilities filter, defined here with an int
 * parameter list, can be enabled on the Hibernate session to restrict that collection to chosen
 * capability ids. It must be enabled before the role is loaded, because the collection is fetched
 * together with the role. Hibernate writes only non-null columns on insert and only changed
 * columns on update.
 */
package com.elverel.domain.authorization.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.FilterJoinTable;
import org.hibernate.annotations.ParamDef;

@Entity
@Table(name = "roles")
@DynamicInsert
@DynamicUpdate
@FilterDef(name = "filterCapabilities", parameters = @ParamDef(name = "capabilities", type = "int"),
        defaultCondition = "capability_id in (:capabilities)")
public class Role extends BaseEntity implements Serializable {

    private Integer m_id;
    private String m_name;
    private Integer m_displayOrder;
    private String m_displayName;
    /**
     * These are boxed Booleans, so a role can hold null here, and with dynamic insert a null is
     * left out of the INSERT.
     */
    private Boolean m_displayable;
    private Boolean m_administrative;
    /**
     * Ordered by the Capability cap property, which is stored as the enum name, so the list is
     * sorted alphabetically by that text.
     */
    private List<Capability> m_capabilities;

    /**
     * The id is null until persist draws one from roles_id_seq.
     */
    @Id @SequenceGenerator(name = "RoleGen", sequenceName = "roles_id_seq")
    @GeneratedValue(generator = "RoleGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Column(name = "display_order")
    public Integer getDisplayOrder() {
        return m_displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        m_displayOrder = displayOrder;
    }

    @Column(name = "display_name")
    public String getDisplayName() {
        return m_displayName;
    }

    public void setDisplayName(String displayName) {
        m_displayName = displayName;
    }

    @Column(name = "displayable")
    public Boolean getDisplayable() {
        return m_displayable;
    }

    public void setDisplayable(Boolean displayable) {
        m_displayable = displayable;
    }

    @Column(name = "administrative")
    public Boolean getAdministrative() {
        return m_administrative;
    }

    public void setAdministrative(Boolean administrative) {
        m_administrative = administrative;
    }

    // When "filterCapabilities" is enabled, only the capabilities with the given ids are loaded
    @OneToMany(fetch = FetchType.EAGER)
    @OrderBy(value = "cap ASC")
    @JoinTable(name = "capability_roles",
            joinColumns = @JoinColumn(name = "role_id", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "capability_id", referencedColumnName = "id"))
    @FilterJoinTable(name = "filterCapabilities", condition = "capability_id in (:capabilities)")
    public List<Capability> getCapabilities() {
        return m_capabilities;
    }

    public void setCapabilities(final List<Capability> capabilities) {
        m_capabilities = capabilities;
    }

}
