/*
 * Converts lists of TIM Templates or gallery Products into WorkbookTemplates through one
 * WorkbookTemplateBuilder, handling failures per element. A failed element is logged and left out,
 * so the output may be shorter than the input while keeping the input order. The Template path
 * catches only runtime exceptions; the Product path catches any exception, including the checked
 * GalleryClientException.
 */
package com.elverel.dashboard.starters.servicecall;

import com.elverel.dashboard.starters.WorkbookTemplate;
import com.elverel.dashboard.starters.galleryclient.apimodel.Product;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.tim.client.model.Template;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for converting lists of Template or gallery Product objects to WorkbookTemplate
 * objects. If a WorkbookTemplate object cannot be constructed for an element,
 * it will be logged and skipped in the returned list.
 */
public class WorkbookTemplateListBuilder {

  private Logger m_logger = LoggerFactory.getLogger(WorkbookTemplateTimService.class);

  private WorkbookTemplateBuilder m_workbookBuilder;

  public WorkbookTemplateListBuilder(IConnectionTypesService connectionTypesService,
      LocalizationInfo localizationInfo) {
    m_workbookBuilder =  new WorkbookTemplateBuilder(connectionTypesService, localizationInfo);
  }

  /**
   * Package-private constructor for supplying a prepared WorkbookTemplateBuilder.
   */
  WorkbookTemplateListBuilder(WorkbookTemplateBuilder workbookBuilder) {
    m_workbookBuilder = workbookBuilder;
  }

  public List<WorkbookTemplate> build(List<Template> templates) {
    // Capacity is sized to the input. A null input list throws outside the try and is not caught.
    List<WorkbookTemplate> workbookTemplates = new ArrayList<>(templates.size());
    for (Template template : templates) {
      try {
        workbookTemplates.add(m_workbookBuilder.build(template));
      } catch (RuntimeException e) {
        m_logger.warn("Could not build WorkbookTemplate for template id " + template.getId(), e);
      }
    }
    return workbookTemplates;
  }
  
  public List<WorkbookTemplate> buildFromGalleryProducts(List<Product> products) {
    List<WorkbookTemplate> workbookTemplates = new ArrayList<>(products.size());
    for (Product product : products) {
      try {
        workbookTemplates.add(m_workbookBuilder.build(product));
      } catch (Exception ex) {
        String warnMessage = "Could not build WorkbookTemplate for template id " 
            + product.getId() 
            + ", Exception: " 
            + ex.toString();
        m_logger.warn(warnMessage);
      }
    }
    return workbookTemplates;
  }
  
}
