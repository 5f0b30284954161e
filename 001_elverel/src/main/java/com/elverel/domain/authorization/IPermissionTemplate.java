package com.elverel.domain.authorization;

/**
 * Templates that used to hint about the permissions on content resources defined by a given container.
 * Like Datasources and Workbook permissions. They get applied when such resources published or moved to
 * given projects.
 */
public interface IPermissionTemplate {

  IPermission.ExplicitPermissionMode getPermission();

  ICapability getCapability();

  IPermission.GranteeType getGranteeType();

  Integer getGranteeId();

  TemplateType getTemplateType();

  /**
   * The project whose templates apply to content published or moved into it.
   */
  ContainerType getContainerType();

  Integer getContainerId();

  /**
   * The id of the project the template belongs to, or null when its container is not a project.
   */
  default Integer getProjectId() {
    return getContainerType() == ContainerType.Project ? getContainerId() : null;
  }

  /**
   * Names are lowercase, e.g. Workbook.getName() is "workbook", so they differ from name().
   */
  public enum TemplateType {
    Workbook("workbook"), Datasource("datasource"), Flow("flow"), FlowDraft("flowdraft"), Metric("metric"),
    DataRole("datarole"), Lens("lens"), PConn("pconn"), Database("database"), Table("table"),
    PredictiveModel("predictivemodel");

    private final String m_name;

    TemplateType(String name) {
      m_name = name;
    }

    public String getName() {
      return m_name;
    }
  }
}
