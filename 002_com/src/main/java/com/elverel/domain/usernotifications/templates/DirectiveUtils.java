/*
 * Helpers for FreeMarker directives that read typed values from a directive's parameter map and
 * enforce how many parameters were given. A parameter that is absent reads as null. A wrong model
 * type or a wrong parameter count raises UserNotificationException with a failed-precondition
 * status.
 */
package com.elverel.domain.usernotifications.templates;

import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateNumberModel;
import freemarker.template.TemplateScalarModel;

import java.util.Map;

public final class DirectiveUtils {

  /**
   * Returns null when the name is absent. Otherwise the model must be a TemplateNumberModel;
   * passing a string, for example, throws a message naming the parameter and the actual model
   * class.
   */
  public static Number getNumberValue(Map params, String paramName) throws TemplateModelException {
    TemplateModel model = getModel(params, paramName);
    if (model == null) {
      return null;
    }
    checkModel(
        model instanceof TemplateNumberModel,
        "Number value is expected for parameter %s, actual is %s.",
        paramName,
        model.getClass());
    return ((TemplateNumberModel) model).getAsNumber();
  }

  public static String getStringValue(Map params, String paramName) throws TemplateModelException {
    TemplateModel model = getModel(params, paramName);
    if (model == null) {
      return null;
    }
    checkModel(
        model instanceof TemplateScalarModel,
        "String value is expected for parameter %s, actual is %s.",
        paramName,
        model.getClass());
    return ((TemplateScalarModel) model).getAsString();
  }

  /**
   * Counts all entries, so an extra or misspelled name still fails the check. For example,
   * expecting 3 but getting 2 gives "Should specify exactly 3 parameters but, 2 parameters are
   * provided!".
   */
  public static void checkCorrectNumerOfParams(Map params, int expectedSize) {
    if (params.size() != expectedSize) {
      throw new UserNotificationException(
          "Should specify exactly "
              + expectedSize
              + " parameters but, "
              + params.size()
              + " parameters are provided!",
          new ServerStatusInfo(
              new TableauErrorCode(-1046945876),
              TableauErrorSource.System,
              TableauStatusCode.FAILED_PRECONDITION));
    }
  }

  /**
   * The raw Map from the callers is accepted here through an unchecked conversion to Map<String,
   * TemplateModel>.
   */
  private static TemplateModel getModel(Map<String, TemplateModel> params, String paramName) {
    return params.get(paramName);
  }

  private static void checkModel(boolean condition, String message, Object... params)
      throws TemplateModelException {
    if (condition) {
      return;
    }

    // Formats only when arguments were given, so a message passed without arguments is used
    // verbatim.
    if (params != null && params.length > 0) {
      message = String.format(message, params);
    }

    throw new UserNotificationException(
        message,
        new ServerStatusInfo(
            new TableauErrorCode(-1032265812),
            TableauErrorSource.System,
            TableauStatusCode.FAILED_PRECONDITION));
  }
}
