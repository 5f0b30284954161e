/*
 * Converts a flow Node into a SuperTransform file-format node. It copies the id and name, gives
 * the node empty after-action and next-node lists, and fills its before-action annotations from
 * the node's properties map. build hands those properties to addActionAnnotations. That method
 * turns each REMOVE_COLUMNS action into a SuperNodeAnnotation through
 * createRemoveColumnsAnnotation, and logs and drops every other action type.
 */
package com.elverel.domain.content.flows.authoring;

import com.vallalor.loom.doc.fileformat.SuperNodeAnnotation;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v2018_2_3.SuperTransform;
import com.elverel.domain.content.flows.authoring.clean.ActionAnnotation;
import com.elverel.domain.content.flows.authoring.clean.ActionAnnotations;
import com.elverel.domain.content.flows.authoring.clean.ActionType;
import com.elverel.domain.content.flows.authoring.clean.RemoveColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanNodeBuilder {
  protected Logger m_logger = LoggerFactory.getLogger(CleanNodeBuilder.class);
  /**
   * Key looked up in the node's properties map; its value must be an ActionAnnotations instance,
   * or the conversion fails.
   */
  private final static String BEFORE_ACTION_ANNOTATIONS = "beforeActionAnnotations";
  private final Node m_node;

  public CleanNodeBuilder(Node node) {
    this.m_node = node;
  }

  /**
   * Each call creates a new SuperTransform, so repeated builds share no lists; an invalid
   * before-action property makes build throw IllegalArgumentException instead of returning a
   * partial node.
   */
  public com.vallalor.loom.doc.fileformat.Node build() {
    SuperTransform newNode = new SuperTransform();
    newNode.setId(m_node.getId());
    newNode.setName(m_node.getName());
    newNode.setAfterActionAnnotations(new ArrayList<>());
    newNode.setNextNodes(new ArrayList<>());
    // Always receives a fresh list, which is empty when the property is absent or holds no
    // actions.
    newNode.setBeforeActionAnnotations(addActionAnnotations(m_node.getProperties()));
    return newNode;
  }

  public Node getNode() {
    return m_node;
  }

  /**
   * Null properties, a missing key, or a null or empty action list all yield an empty list; a
   * value of the wrong type throws. For example, actions [REMOVE_COLUMNS, another type] produce a
   * one-element list and one info log line.
   */
  private List<SuperNodeAnnotation> addActionAnnotations(Map<String, Object> properties) {
    List<SuperNodeAnnotation> beforeActionAnnotations = new ArrayList<>();

    if (properties == null || !properties.containsKey(BEFORE_ACTION_ANNOTATIONS)) {
      return beforeActionAnnotations;
    }

    Object annotationsObj = properties.get(BEFORE_ACTION_ANNOTATIONS);

    if (!(annotationsObj instanceof ActionAnnotations)) {
      throw new IllegalArgumentException("Invalid " + BEFORE_ACTION_ANNOTATIONS + " property");
    }

    ActionAnnotations annotations = (ActionAnnotations) annotationsObj;
    List<ActionAnnotation> actionAnnotations = annotations.getActions();

    if (actionAnnotations == null || actionAnnotations.isEmpty()) {
      return beforeActionAnnotations;
    }

    for (ActionAnnotation actionAnnotation : actionAnnotations) {
      switch (actionAnnotation.getActionType()) {
        case REMOVE_COLUMNS:
          beforeActionAnnotations.add(createRemoveColumnsAnnotation(actionAnnotation.getAction()));
          break;
        // Unsupported types are skipped rather than rejected, so the result can be shorter than
        // the input list and keeps the input order of the supported ones.
        default:
          m_logger.info("ActionAnnotation {} is not supported", actionAnnotation.getActionType().toString());
      }
    }
    return beforeActionAnnotations;
  }

  /**
   * The action object must be a RemoveColumns, or an IllegalArgumentException is thrown; each
   * column name becomes a StringParameter in the same order, so columns ["a", "b"] give two
   * parameters, and the result is wrapped in an annotation labelled "Default".
   */
  private SuperNodeAnnotation createRemoveColumnsAnnotation(Object actionObj) {
    if (!(actionObj instanceof RemoveColumns)) {
      throw new IllegalArgumentException("Invalid RemoveColumns property");
    }
    RemoveColumns removeColumns = (RemoveColumns) actionObj;
    com.vallalor.loom.doc.fileformat.v1.RemoveColumns mdlRemoveColumns = new com.vallalor.loom.doc.fileformat.v1.RemoveColumns();
    List<StringParameter> columnNames = new ArrayList<>();
    removeColumns.getColumns().forEach(x -> columnNames.add(new StringParameter(x)));
    mdlRemoveColumns.setColumnNames(columnNames);

    return new SuperNodeAnnotation("Default", mdlRemoveColumns);
  }

}
