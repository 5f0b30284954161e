/*
 * Maps two input shapes, a TIM Template and a gallery Product, onto a WorkbookTemplate. Both paths
 * share one connection-type builder, which turns a canonical connection-type name into a name and
 * display-name pair. The Template path copies fields straight across and converts its sheet
 * thumbnails. The Product path checks each required field and throws GalleryClientException at the
 * first one that is missing or blank, so a partly filled Product never yields a WorkbookTemplate.
 */
package com.elverel.dashboard.starters.servicecall;

import com.elverel.dashboard.starters.WorkbookTemplate;
import com.elverel.dashboard.starters.galleryclient.apimodel.Product;
import com.elverel.dashboard.starters.galleryclient.exceptions.GalleryClientException;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.tim.client.model.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Class responsible for converting TIM Template objects and gallery Product objects
 * to WorkbookTemplate objects.
 */
public class WorkbookTemplateBuilder {

  /**
   * Shared by both build paths. Its build can throw an unchecked exception when the connection
   * types service has no settings for a type, and that exception passes straight out of either
   * build method.
   */
  private WorkbookTemplateConnectionTypeBuilder m_connectionTypeBuilder;

  public WorkbookTemplateBuilder(IConnectionTypesService connectionTypesService,
      LocalizationInfo localizationInfo) {
    m_connectionTypeBuilder = new WorkbookTemplateConnectionTypeBuilder(connectionTypesService, localizationInfo);
  }

  /**
   * Lets the caller supply a ready-made connection-type builder instead of having one built from
   * the service and localization info.
   */
  public WorkbookTemplateBuilder(WorkbookTemplateConnectionTypeBuilder connectionTypeBuilder) {
    m_connectionTypeBuilder = connectionTypeBuilder;
  }

  /**
   * Template fields are passed through without checks, so null values reach the WorkbookTemplate
   * as they are. Only the connection type lookup and the thumbnail conversion do any work here.
   */
  public WorkbookTemplate build(Template template) {
    return new WorkbookTemplate(template.getId(), 
                                template.getName(), 
                                template.getDescription(),
                                template.getThumbnailUrl(), 
                                buildConnectionType(template), 
                                buildThumbnailsList(template),
                                template.getDeviceLayouts(),
                                template.getEmbeddedViz());
  }

  /**
   * Java evaluates arguments left to right, so the checks run in the order id, name, description,
   * thumbnail, connection type, device layouts, embedded viz. The first failing check decides the
   * exception message. The thumbnail list is always empty on this path.
   */
  public WorkbookTemplate build(Product product) throws GalleryClientException {
    return new WorkbookTemplate(getTemplateId(product), 
                                getTemplateName(product), 
                                getTemplateDetailedDescription(product),
                                getTemplateThumbnailUrl(product), 
                                buildConnectionType(product), 
                                new ArrayList<>(),
                                getTemplateDeviceLayouts(product),
                                getTemplateEmbeddedVizUrl(product));
  }


  private WorkbookTemplate.ConnectionType buildConnectionType(Template template) {
    return m_connectionTypeBuilder.build(template.getConnectionType());
  }

  private List<WorkbookTemplate.Thumbnail> buildThumbnailsList(Template template) {
    // A null sheet-thumbnail list becomes an empty list, so the result is never null. Each entry
    // keeps only its URL and description.
    return Optional.ofNullable(template.getSheetThumbnails()).orElse(new ArrayList<>()).stream()
        .map(st -> new WorkbookTemplate.Thumbnail(st.getThumbnailUrl(), st.getDescription()))
        .collect(Collectors.toList());
  }

  /**
   * Converts the numeric id to text, for example 42 becomes "42". A null id fails the whole
   * product.
   */
  private String getTemplateId(Product product) throws GalleryClientException {
    Integer templateId = product.getId();
    if (templateId != null) {
      return templateId.toString();
    }
    throw new GalleryClientException("No template id found for workbook template");
  }

  private String getTemplateName(Product product) throws GalleryClientException {
    String templateName = product.getName();
    // isBlank rejects null, "" and whitespace-only names such as "  ".
    if(!StringUtils.isBlank(templateName)) {
      return templateName;
    }
    throw new GalleryClientException("No template name found for workbook template");
  }

  private String getTemplateDetailedDescription(Product product) throws GalleryClientException {
    // The WorkbookTemplate description is filled from the product's short description.
    String detailedDescription = product.getShortDescription();
    if(!StringUtils.isBlank(detailedDescription)) {
      return detailedDescription;
    }
    throw new GalleryClientException("No template detailed description found for workbook template");
  }

  private String getTemplateThumbnailUrl(Product product) throws GalleryClientException {
    List<String> picturesUrl = product.getPictures();
    if(!CollectionUtils.isEmpty(picturesUrl)) {
      // Only the first picture becomes the thumbnail URL; any further pictures are ignored. A null
      // or empty list fails the product.
      return picturesUrl.get(0);
    }
    throw new GalleryClientException("No template thumbnail URL found for workbook template");
  }

  private WorkbookTemplate.ConnectionType buildConnectionType(Product product) throws GalleryClientException {
    String connectionTypeCanonicalName = product.getConnectionTypeCanonicalName();
    // The blank check here means the connection-type builder is never called with a blank name
    // from this path.
    if(!StringUtils.isBlank(connectionTypeCanonicalName)) {
      return m_connectionTypeBuilder.build(connectionTypeCanonicalName);
    }
    throw new GalleryClientException("No connection type found for workbook template");
  }

  private List<String> getTemplateDeviceLayouts(Product product) throws GalleryClientException {
    List<String> templateDeviceLayouts = product.getDeviceLayouts();
    if(!CollectionUtils.isEmpty(templateDeviceLayouts)) {
      // Returns the product's own list instance, not a copy.
      return templateDeviceLayouts;
    }
    throw new GalleryClientException("No device layouts found for workbook template");
  }

  private String getTemplateEmbeddedVizUrl(Product product) throws GalleryClientException {
    String embeddedVizUrl = product.getEmbeddedVizUrl();
    if(!StringUtils.isBlank(embeddedVizUrl)) {
      return embeddedVizUrl;
    }
    throw new GalleryClientException("No embedded Url found for workbook template");
  }
}
