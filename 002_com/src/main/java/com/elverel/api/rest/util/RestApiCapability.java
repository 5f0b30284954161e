/*
 * Maps REST capability labels to internal Cap values in both directions. fromString is
 * case-insensitive: a static block keys a lowercase map on each constant's label from toString,
 * not on the constant name. For example, "viewunderlyingdata" and "ViewUnderlyingData" both give
 * VUD, while "vud" gives null. fromCapability scans the constants in declaration order and returns
 * null when nothing matches.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.authorization.Cap;

import java.util.Map;

public enum RestApiCapability
{
    ADD_COMMENT("AddComment", Cap.add_comment),
    CHANGE_HIERARCHY("ChangeHierarchy", Cap.change_hierarchy),
    CHANGE_PERMISSIONS("ChangePermissions", Cap.change_permissions),
    CONNECT("Connect", Cap.connect),
    CREATE_REFRESH_METRICS("CreateRefreshMetrics", Cap.create_refresh_metrics),
    DELETE("Delete", Cap.delete),
    EXECUTE("Execute", Cap.execute),
    /**
     * The REST label "RunExplainData" differs from both the constant name and the Cap name, so
     * lookups must use the label.
     */
    EXPLAIN_DATA("RunExplainData", Cap.explain_data),
    EXPORT_DATA("ExportData", Cap.export_data),
    EXPORT_IMAGE("ExportImage", Cap.export_image),
    EXPORT_XML("ExportXml", Cap.export_xml),
    FILTER("Filter", Cap.filter),
    INHERITED_PROJECT_LEADER("InheritedProjectLeader", Cap.inherited_project_leader),
    PROJECT_LEADER("ProjectLeader", Cap.project_leader),
    READ("Read", Cap.read),
    SHARE_VIEW("ShareView", Cap.share_view),
    VIEW_COMMENTS("ViewComments", Cap.view_comments),
    VUD("ViewUnderlyingData", Cap.vud),
    WEB_AUTHORING("WebAuthoring", Cap.web_authoring),
    WEB_AUTHORING_FOR_FLOWS("WebAuthoringForFlows", Cap.web_authoring_for_flows),
    WRITE("Write", Cap.write),
    XML_SAVE_AS("SaveAs", Cap.xml_save_as),;

    private final String m_label;
    private final Cap m_capability;

    /**
     * The map is filled once during class initialization and only read afterwards.
     */
    private static final Map<String, RestApiCapability> STRING_TO_ENUM = Maps.newHashMap();

    static
    {
        for (RestApiCapability capability : RestApiCapability.values())
        {
            STRING_TO_ENUM.put(capability.toString().toLowerCase(), capability);
        }
    }

    RestApiCapability(String label, Cap capability)
    {
        m_label = label;
        m_capability = capability;
    }

    /**
     * The label returned here is what the lookup map is keyed on and what the REST layer exposes.
     */
    @Override
    public String toString()
    {
        return m_label;
    }

    /**
     * @return corresponding backing Cap
     */
    public Cap getCapability()
    {
        return m_capability;
    }

    public static RestApiCapability fromString(String capability)
    {
        // A null argument throws a NullPointerException; an unknown label returns null.
        return STRING_TO_ENUM.get(capability.toLowerCase());
    }

    public static RestApiCapability fromCapability(Cap capability)
    {
        // Each constant holds a distinct Cap, so a linear scan finds at most one match.
        for (RestApiCapability restApiCapability : values())
        {
            if (restApiCapability.getCapability() == capability)
            {
                return restApiCapability;
            }
        }
        return null;
    }

}
