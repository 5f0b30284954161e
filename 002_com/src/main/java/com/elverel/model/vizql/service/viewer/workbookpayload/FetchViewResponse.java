/*
 * A serializable holder of public mutable fields describing one viewer payload: the view and
 * workbook, capabilities, view options, customized views, data alert details, container parameters
 * and draft state. Each payload service fills in the fields it knows and leaves defaults
 * elsewhere. The defaults are restrictive view options, an empty keychain, empty collections,
 * lastUpdatedAt of -1, UNKNOWN retrieve mode and no draft. The view constructor derives the
 * workbook and owner id from the given view.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;
import com.elverel.domain.publicservice.viewoption.ViewOptions;
import com.elverel.model.vizql.session.VizqlRetrieveMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class FetchViewResponse implements Serializable {

  /**
   * Changing this value stops previously serialized instances from deserializing.
   */
  private static final long serialVersionUID = 2L;

  public View view;
  public Workbook workbook;
  public ILens lens;
  public Integer workbookOwnerId;
  public Set<Cap> allowedCapabilities;
  /**
   * Starts restrictive, so a payload that never sets options grants nothing extra.
   */
  public ViewOptions viewOptions = ViewOptions.makeRestrictiveViewOptions();
  public String keychain = "";

  public String workbookFileName;
  public List<View> views = new ArrayList<>();
  public List<View> backendViews = new ArrayList<>();
  public String stickyVqlSessionKey;
  /**
   * -1 marks "not set"; MetricsPayloadService adds this value to its sticky session key.
   */
  public long lastUpdatedAt = -1;

  public SharedView sharedView;
  public boolean authoringHiddenSheet;
  public Map<Integer, Boolean> dataserverPermissions = new HashMap<>();
  public Map<String, ICustomizedView> cvs = new HashMap<>();
  public ICustomizedView baseCV;
  public Map<String, String> cvDatas = new HashMap<>();
  public String dataAlertSpecification = null;
  public Integer dataAlertViewId;
  public boolean requireCredentialsPromptForSave = false;
  public IContainerParams containerParams;
  public ContainerParamsHelper containerParamsHelper;

  // Additional state to report for the draft-workbook auto-save model.
  public VizqlRetrieveMode vizqlRetrieveMode = VizqlRetrieveMode.UNKNOWN;
  /**
   * Empty means no draft to report, which differs from a present draft whose draftExists is false
   * because of an error.
   */
  public Optional<Session.WorkbookDraft> draftWorkbook = Optional.empty();

  public Integer editingDatasourceId;

  public FetchViewResponse() {
  }

  /**
   * The view must be non-null. It is unwrapped through getStructuralObject and cast to the
   * concrete View, then the workbook and its owner id are taken from it in that order.
   */
  public FetchViewResponse(IView view, boolean isAuthoringHiddenSheet) {
    this.authoringHiddenSheet = isAuthoringHiddenSheet;
    Objects.requireNonNull(view);
    this.view = (View) view.getStructuralObject();
    this.workbook = this.view.getWorkbook();
    this.workbookOwnerId = this.workbook.getOwnerId();
  }

  /**
   * Requires workbook to be set. A workbook with no LUID is treated as new.
   */
  public boolean isNewWorkbook() {
      return this.workbook.getLuidUUID() == null;
  }
}
