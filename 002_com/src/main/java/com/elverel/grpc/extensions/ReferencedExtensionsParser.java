/*
 * Converts the extension metadata stored in a workbook file into ReferencedExtension protobuf
 * messages. The workbook service locates the file, the native WorkbookMetaInfo call reads an
 * ExtensionsInfo from its path, and two maps keyed by the same extension key are walked together:
 * one gives the views using the extension, the other its manifest metadata. Each key produces one
 * ReferencedExtension built from a Manifest and a list of Views by the two private builders.
 * Native map keys come back as Object and are cast to String before each lookup.
 */
package com.elverel.grpc.extensions;

import com.vallalor.extensions.referencedextensions.AuthorOuterClass.Author;
import com.vallalor.extensions.referencedextensions.LocaleOuterClass.Locale;
import com.vallalor.extensions.referencedextensions.ManifestOuterClass.Manifest;
import com.vallalor.extensions.referencedextensions.ManifestOuterClass.Resource;
import com.vallalor.extensions.referencedextensions.PermissionsOuterClass.Permissions;
import com.vallalor.extensions.referencedextensions.ReferencedExtensionOuterClass.ReferencedExtension;
import com.vallalor.extensions.referencedextensions.ViewOuterClass.View;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.nativeapi.dll.ExtensionsInfo;
import com.elverel.nativeapi.dll.ExtensionsMetaInfo;
import com.elverel.nativeapi.dll.ExtensionsViewInfo;
import com.elverel.nativeapi.dll.ListViewInfo;
import com.elverel.nativeapi.dll.MapTStringExtMeta;
import com.elverel.nativeapi.dll.MapTStringExtViewList;
import com.elverel.nativeapi.dll.MapTStringResource;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.dll.WorkbookMetaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class ReferencedExtensionsParser {
  private final IWorkbookService m_workbookService;

  @Autowired
  public ReferencedExtensionsParser(IWorkbookService workbookService) {
    m_workbookService = workbookService;
  }

  // Returns null if the workbook file can't be read
  public List<ReferencedExtension> parseReferencedExtensionsFromWorkbook(
      IWorkbook workbook, Map<String, String> viewLuids) {
    // Any failure locating or reading the file returns null instead of throwing;
    // ReferencedExtensionsGrpcService turns that into NOT_FOUND.
    ExtensionsInfo extensionsInfo;
    try {
      File workbookFile = m_workbookService.getWorkbookFile(workbook.getId());
      String path = workbookFile.getAbsolutePath();
      extensionsInfo = WorkbookMetaInfo.getExtensionsInfoFromFile(path);
    } catch (Exception e) {
      return null;
    }
    MapTStringExtViewList extViewsListMap = extensionsInfo.getViewExtensionsMap();
    MapTStringExtMeta extMetaMap = extensionsInfo.getExtensionsMetaMap();
    List<ReferencedExtension> reList = new ArrayList<>();
    // The view map's keys drive the loop, so an extension present only in the metadata map is not
    // returned.
    for (Object extension : extViewsListMap.getKeys()) {
      ListViewInfo viewInfo = extViewsListMap.get((String) extension);
      ExtensionsMetaInfo manifestInfo = extMetaMap.get((String) extension);
      Manifest manifest = createManifestGrpcBean(manifestInfo);
      List<View> views = createViewsGrpcBean(viewInfo, viewLuids);
      ReferencedExtension re =
          ReferencedExtension.newBuilder()
              .setManifest(manifest)
              .addAllViews(views)
              .build();
      // Output order follows the key order the native map returns.
      reList.add(re);
    }
    return reList;
  }

  private List<View> createViewsGrpcBean(
      ListViewInfo viewsInfo, Map<String, String> viewLuids) {
    List<View> viewsResult = new ArrayList<>();
    for (int i = 0; i < viewsInfo.size(); i++) {
      ExtensionsViewInfo viewInfo = viewsInfo.get(i);
      View view =
          View.newBuilder()
              .setLuid(viewLuids.get(viewInfo.getViewId()))
              .setName(viewInfo.getViewId())
              .setInstances((int) viewInfo.getInstances())
              .build();
      viewsResult.add(view);
    }
    return viewsResult;
  }

  private Manifest createManifestGrpcBean(ExtensionsMetaInfo manifestInfo) {
    Author author =
        Author.newBuilder()
            .setAuthorName(manifestInfo.getAuthorName())
            .setAuthorEmail(manifestInfo.getAuthorEmail())
            .setAuthorOrg(manifestInfo.getAuthorOrganization())
            .setAuthorWebsite(manifestInfo.getAuthorWebsite())
            .build();
    // Name and description each carry a literal value plus a resource id.
    Locale name =
        Locale.newBuilder()
            .setValue(manifestInfo.getNameLocaleValue())
            .setResourceId(manifestInfo.getNameLocaleResourceId())
            .build();
    Locale desc =
        Locale.newBuilder()
            .setValue(manifestInfo.getDescLocalteValue())
            .setResourceId(manifestInfo.getDescLocaleResourceId())
            .build();
    // Permissions are copied by index into a Java list so they can be handed to addAllPermission.
    List<String> permissionsList = new ArrayList<>();
    for (int i = 0; i < manifestInfo.getPermissions().size(); i++) {
      permissionsList.add(manifestInfo.getPermissions().get(i));
    }
    Permissions permissions =
        Permissions.newBuilder().addAllPermission(permissionsList).build();
    MapTStringResource resourcesMap = manifestInfo.getResources();
    Map<String, Resource> resources = new HashMap<>();
    // Each outer resource key becomes one Resource whose map copies every name/value pair of the
    // native option table; for example key k with entries a=1 and b=2 yields resources[k] = {a:1,
    // b:2}.
    for (Object resourceKey : resourcesMap.getKeys()) {
      StringOptionTable resourceEntry = resourcesMap.get((String) resourceKey);
      Map<String, String> resourceMap = new HashMap<>();
      for (Object resourceName : resourceEntry.getKeys()) {
        resourceMap.put((String) resourceName, resourceEntry.get((String) resourceName));
      }
      Resource resource = Resource.newBuilder().putAllResource(resourceMap).build();
      resources.put((String) resourceKey, resource);
    }
    // Scalar manifest fields are copied as read from the file, and the nested author, locale,
    // permission and resource messages built above are attached here.
    Manifest manifest =
        Manifest.newBuilder()
            .setId(manifestInfo.getId())
            .setVersion(manifestInfo.getExtensionVersion())
            .setType(manifestInfo.getExtensionType())
            .setManifestVersion(manifestInfo.getManifestVersion())
            .setDefaultLocale(manifestInfo.getDefaultLocale())
            .setName(name)
            .setDescription(desc)
            .setAuthor(author)
            .setMinApiVersion(manifestInfo.getMinApiVersion())
            .setUrl(manifestInfo.getUrl())
            .setPermissions(permissions)
            .setIcon(manifestInfo.getIcon())
            .putAllResources(resources)
            .build();
    return manifest;
  }
}
