/*
 * Collects per-placeholder strings for a notification email and renders them into an HTML template
 * loaded from the class path. It also provides the date helpers that format the times shown in the
 * email. Subclasses name the template resource, supply the plain-text body and can widen getValues
 * with their own keys. The ContentKey enum holds the shared keys, each pairing a placeholder name
 * with a localization key and a flag for fixed text. Content must be set before getHtml is called,
 * which reads it once per call. The static helpers choose a display time zone from a zone id or a
 * minute offset and format dates in it.
 */
package com.elverel.core.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.notifications.IContentKey;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;

/**
 * Base of the notification emails. Content is stored per placeholder name; getHtml() reads the
 * HTML resource named by getTemplateResourceFile() from the class path and replaces each
 * "${placeholderName}" with its content. Static content keys that were not set are filled with
 * their localized string (without arguments) in the template's language.
 */
public abstract class NotificationTemplate
{
    /**
     * Used by the pattern-based formatDate with Locale.US, so month and AM/PM names come out in
     * English whatever the template language. It gives the abbreviated month, day, four-digit
     * year, 12-hour time with marker, and the zone name.
     */
    private static final String DEFAULT_DATE_FORMAT = "MMM d, yyyy h:mm a z";

    public static enum ContentKey implements IContentKey
    {
        AUTO_SUSPEND_REFRESH_EXPLANATION_LINE1("autoSuspendRefreshExplanationLine1", "notification.auto.suspend.refresh.explanation.line1", false),
        AUTO_SUSPEND_REFRESH_EXPLANATION_LINE2("autoSuspendRefreshExplanationLine2", "notification.auto.suspend.refresh.explanation.line2", false),
        AUTO_SUSPEND_REFRESH_EXPLANATION_LINE3("autoSuspendRefreshExplanationLine3", "notification.auto.suspend.refresh.explanation.line3", false),
        CANCELLED_AT_PROMPT("cancelledAtPrompt", "notification.cancelled.at.prompt", true),
        CANCELLED_AT_TIME("cancelledAtTime", "notification.cancelled.at.time", false),
        CANCEL_AFFECTED_CONTENT("cancelAffectedContent", "notification.cancel.affected.content", false),
        CANCEL_AFFECTED_CONTENT_PROMPT("cancelAffectedContentPrompt", "notification.cancel.affected.content.prompt", true),
        CANCEL_CANCELLED_ON("cancelCancelledOn", "notification.cancel.cancelled.on", false),
        CANCEL_CANCELLED_ON_PROMPT("cancelCancelledOnPrompt", "notification.cancel.cancelled.on.prompt", true),
        CANCEL_ERROR_MESSAGE("cancelErrorMessage", "notification.cancel.error.message", false),
        CANCEL_ERROR_MESSAGE_PROMPT("cancelErrorMessagePrompt", "notification.cancel.error.message.prompt", true),
        CANCEL_HEADER("cancelHeader", "notification.cancel.header", false),
        CANCEL_HEADER_THROTTLED("cancelHeaderThrottled", "notification.cancel.header.throttled", false),
        CANCEL_HERO_TABLE_CONTENT("cancelHeroTableContent", "notification.cancel.hero.table.content", false),
        CANCEL_MESSAGE_SERVER_ADMIN("cancelMessageServerAdmin", "notification.cancel.message.server.admin", false),
        CANCEL_MESSAGE_SITE_ADMIN("cancelMessageSiteAdmin", "notification.cancel.message.site.admin", false),
        CANCEL_MESSAGE_THROTTLED("cancelMessageThrottled", "notification.cancel.message.throttled", false),
        CANCEL_NOTES("cancelNotes", "notification.cancel.notes", false),
        CANCEL_NOTES_PROMPT("cancelNotesPrompt", "notification.cancel.notes.prompt", true),
        CANCEL_ONPREMGOV_DESCRIPTION_EXTRACT("cancelOnpremgovDescriptionExtract", "notification.cancel.onpremgov.description.extract", false),
        CANCEL_ONPREMGOV_DESCRIPTION_FLOW("cancelOnpremgovDescriptionFlow", "notification.cancel.onpremgov.description.flow", false),
        CANCEL_ONPREMGOV_DESCRIPTION_SUBSCRIPTION("cancelOnpremgovDescriptionSubscription", "notification.cancel.onpremgov.description.subscription", false),
        CANCEL_ONPREMGOV_ERROR_MESSAGE("cancelOnpremgovErrorMessage", "notification.cancel.onpremgov.error.message", false),
        CANCEL_ONPREMGOV_HEADER_EXTRACT("cancelOnpremgovHeaderExtract", "notification.cancel.onpremgov.header.extract", false),
        CANCEL_ONPREMGOV_HEADER_FLOW("cancelOnpremgovHeaderFlow", "notification.cancel.onpremgov.header.flow", false),
        CANCEL_ONPREMGOV_HEADER_SUBSCRIPTION("cancelOnpremgovHeaderSubscription", "notification.cancel.onpremgov.header.subscription", false),
        CANCEL_ONPREMGOV_SUBHEADER_SITE("cancelOnpremgovSubheaderSite", "notification.cancel.onpremgov.subheader.site", false),
        CANCEL_ONPREMGOV_SUBJECT("cancelOnpremgovSubject", "notification.cancel.onpremgov.subject", false),
        CANCEL_ONPREMGOV_SUGGESTED_ACTION_EXTRACT("cancelOnpremgovSuggestedActionExtract", "notification.cancel.onpremgov.suggested.action.extract", false),
        CANCEL_ONPREMGOV_SUGGESTED_ACTION_FLOW("cancelOnpremgovSuggestedActionFlow", "notification.cancel.onpremgov.suggested.action.flow", false),
        CANCEL_ONPREMGOV_SUGGESTED_ACTION_SUBSCRIPTION("cancelOnpremgovSuggestedActionSubscription", "notification.cancel.onpremgov.suggested.action.subscription", false),
        CANCEL_RUNTIME("cancelRuntime", "notification.cancel.runtime", false),
        CANCEL_RUNTIME_PROMPT("cancelRuntimePrompt", "notification.cancel.runtime.prompt", true),
        CANCEL_SCHEDULE_NAME("cancelScheduleName", "notification.cancel.schedule.name", false),
        CANCEL_SCHEDULE_NAME_PROMPT("cancelScheduleNamePrompt", "notification.cancel.schedule.name.prompt", true),
        CANCEL_SUBHEADER("cancelSubheader", "notification.cancel.subheader", false),
        CANCEL_SUGGESTED_ACTION("cancelSuggestedAction", "notification.cancel.suggested.action", false),
        CANCEL_SUGGESTED_ACTION_PROMPT("cancelSuggestedActionPrompt", "notification.cancel.suggested.action.prompt", true),
        CONTENT_NAME("contentName", "notification.content.name", false),
        CONTENT_NAME_PROMPT("contentNamePrompt", "notification.content.name.prompt", true),
        COPYRIGHT("copyright", "notification.copyright", true),
        DATASOURCE_NAME("datasourceName", "notification.datasource.name", false),
        DATASOURCE_NAME_PROMPT("datasourceNamePrompt", "notification.datasource.name.prompt", true),
        EXPLANATION("explanation", "notification.explanation", false),
        EXTRACT_CREATION_TITLE("extractCreationTitle", "notification.extract.creation.title", false),
        EXTRACT_ENCRYPTION_FAILURE_TITLE("extractEncryptionFailureTitle", "notification.extract.encryption.failure.title", false),
        FAILED_AT_PROMPT("failedAtPrompt", "notification.failed.at.prompt", true),
        FAILED_AT_TIME("failedAtTime", "notification.failed.at.time", false),
        FAILURE_STATUS("failureStatus", "notification.failure.status", false),
        FAILURE_STATUS_PROMPT("failureStatusPrompt", "notification.failure.status.prompt", true),
        FLOW_FAILED_AT_PROMPT("flowFailedAtPrompt", "notification.flow.failed.at.prompt", true),
        FLOW_FAILED_OUTPUT_STEPS("flowFailedOutputSteps", "notification.flow.failed.output.steps", false),
        FLOW_FAILED_OUTPUT_STEPS_PROMPT("flowFailedOutputStepsPrompt", "notification.flow.failed.output.steps.prompt", true),
        FLOW_FAILED_SCHEDULES("flowFailedSchedules", "notification.flow.failed.schedules", false),
        FLOW_FAILED_SCHEDULES_PROMPT("flowFailedSchedulesPrompt", "notification.flow.failed.schedules.prompt", true),
        FLOW_FAILURE_STATUS("flowFailureStatus", "notification.flow.failure.status", false),
        FLOW_NAME("flowName", "notification.flow.name", false),
        FLOW_RUN_DURATION("flowRunDuration", "notification.flow.run.duration", false),
        FLOW_RUN_DURATION_PROMPT("flowRunDurationPrompt", "notification.flow.run.duration.prompt", true),
        FLOW_RUN_ID("flowRunId", "notification.flow.run.id", false),
        FLOW_RUN_ID_PROMPT("flowRunIdPrompt", "notification.flow.run.id.prompt", true),
        FLOW_RUN_TITLE("flowRunTitle", "notification.flow.run.title", false),
        FLOW_START_AT_PROMPT("flowStartAtPrompt", "notification.flow.start.at.prompt", true),
        FLOW_START_AT_TIME("flowStartAtTime", "notification.flow.start.at.time", false),
        FLOW_SUSPENDED_EXPLANATION("flowSuspendedExplanation", "notification.flow.suspended.explanation", false),
        FLOW_SUSPENDED_TITLE_PLURAL("flowSuspendedTitlePlural", "notification.flow.suspended.title.plural", false),
        FLOW_SUSPENDED_TITLE_SINGULAR("flowSuspendedTitleSingular", "notification.flow.suspended.title.singular", false),
        FOOTER_LINE1("footerLine1", "notification.footer.line1", false),
        IMAGE_HTML("imageHtml", "notification.image.html", false),
        LAST_REFRESHED_AT_PROMPT("lastRefreshedAtPrompt", "notification.last.refreshed.at.prompt", true),
        LAST_REFRESHED_AT_TIME("lastRefreshedAtTime", "notification.last.refreshed.at.time", false),
        LAST_REFRESH_PROMPT("lastRefreshPrompt", "notification.last.refresh.prompt", true),
        LAST_REFRESH_TIME("lastRefreshTime", "notification.last.refresh.time", false),
        OBJECT_URL("objectUrl", "notification.object.url", false),
        REFRESH_PAUSED_AT_PROMPT("refreshPausedAtPrompt", "notification.refresh.paused.at.prompt", true),
        REFRESH_PAUSED_AT_TIME("refreshPausedAtTime", "notification.refresh.paused.at.time", false),
        REQUESTED_AT_PROMPT("requestedAtPrompt", "notification.requested.at.prompt", true),
        REQUESTED_AT_TIME("requestedAtTime", "notification.requested.at.time", false),
        REQUESTED_BY("requestedBy", "notification.requested.by", false),
        REQUESTED_BY_PROMPT("requestedByPrompt", "notification.requested.by.prompt", true),
        RESOLUTION_DETAIL("resolutionDetail", "notification.resolution.detail", false),
        RESOLUTION_DETAIL_PROMPT("resolutionDetailPrompt", "notification.resolution.detail.prompt", true),
        SITE_NAME("siteName", "notification.site.name", false),
        SITE_URL("siteUrl", "notification.site.url", false),
        SUCCESS_TIME("successTime", "notification.success.time", false),
        SUCCESS_TIME_PROMPT("successTimePrompt", "notification.success.time.prompt", true),
        TITLE("title", "notification.title", false),
        USER_SETTING_URL("userSettingUrl", "notification.user.setting.url", false),
        VIEW_DETAIL_PROMPT("viewDetailPrompt", "notification.view.detail.prompt", true),
        VIEW_FLOW_PROMPT("viewFlowPrompt", "notification.view.flow.prompt", true),
        WORKBOOK_NAME("workbookName", "notification.workbook.name", false);

        /**
         * The text between "${" and "}" in the template, and the key under which content is
         * stored.
         */
        private final String m_placeholderName;
        /**
         * Looked up in ILocalizedStrings, and only for static keys that were not set. An empty key
         * is skipped.
         */
        private final String m_localizedStringKey;
        private final boolean m_isStatic;

        private ContentKey(String placeholderName, String localizedStringKey, boolean isStatic)
        {
            m_placeholderName = placeholderName;
            m_localizedStringKey = localizedStringKey;
            m_isStatic = isStatic;
        }

        @Override
        public boolean isStaticContent()
        {
            return m_isStatic;
        }

        @Override
        public String getPlaceholderName()
        {
            return m_placeholderName;
        }

        @Override
        public String getLocalizedStringKey()
        {
            return m_localizedStringKey;
        }
    }

    protected final ILocalizedStrings m_localizedStrings;
    protected final LanguageCode m_languageCode;
    /**
     * Shared by both setContent overloads; setting a name twice keeps the last value. A null value
     * counts as not set for getContent(IContentKey). In getHtml, however, it still replaces the
     * placeholder, even a static one, with empty text.
     */
    private final Map<String, String> m_content = new HashMap<>();

    public NotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode)
    {
        m_localizedStrings = localizedStrings;
        m_languageCode = languageCode;
    }

    /** Class path resource holding the HTML body. */
    protected abstract String getTemplateResourceFile();

    /** Plain-text body. */
    public abstract String getText();

    /** Every content key this template knows; subclasses add their own. */
    public List<IContentKey> getValues()
    {
        // Returns a new mutable list so an override can add its own keys to this result without
        // touching the enum.
        return new ArrayList<>(Arrays.asList(ContentKey.values()));
    }

    public String getHeroTableHTML()
    {
        return "";
    }

    public void setContent(IContentKey key, String value)
    {
        // Stored under the placeholder name, so a key and a raw name with the same text write the
        // same entry.
        setContent(key.getPlaceholderName(), value);
    }

    public void setContent(String placeholderName, String value)
    {
        m_content.put(placeholderName, value);
    }

    /**
     * The content set for the key; for a static key that was not set, its localized string.
     * Null when neither is there.
     */
    public String getContent(IContentKey key)
    {
        String value = m_content.get(key.getPlaceholderName());
        // An explicitly set value wins, even an empty string. An unset dynamic key returns null.
        if (value == null && key.isStaticContent() && !key.getLocalizedStringKey().isEmpty())
        {
            value = m_localizedStrings.get(key.getLocalizedStringKey(), m_languageCode);
        }
        return value;
    }

    public String getContent(String placeholderName)
    {
        return m_content.get(placeholderName);
    }

    public String getHtml() throws IOException
    {
        String html;
        String resource = getTemplateResourceFile();
        // Resolved through this base class's class loader, so the name is taken from the class
        // path root rather than from a subclass's package, with no leading slash.
        try (InputStream in = NotificationTemplate.class.getClassLoader().getResourceAsStream(resource))
        {
            if (in == null)
            {
                // getResourceAsStream gives null instead of throwing, so a missing template
                // becomes this FileNotFoundException. try-with-resources skips closing a null
                // resource.
                throw new FileNotFoundException("Email template not found on the class path: " + resource);
            }
            html = IOUtils.toString(in, StandardCharsets.UTF_8);
        }

        // Every known key gets an entry, empty when nothing is available, so its placeholder
        // disappears instead of staying as literal text.
        Map<String, String> values = new HashMap<>();
        for (IContentKey key : getValues())
        {
            String value = getContent(key);
            values.put(key.getPlaceholderName(), value == null ? "" : value);
        }
        // Raw setContent values then override the key values. This also covers names that are not
        // in getValues, and a stored null blanks out a static key's localized text.
        values.putAll(m_content);

        // Single left-to-right scan. Inserted values are appended and never scanned again, so a
        // value containing "${x}" appears as written. For example, "Hi ${siteName}!" with siteName
        // "X" finds the "${" at 3 and the "}" at 13 and yields "Hi X!".
        StringBuilder result = new StringBuilder(html.length());
        int pos = 0;
        while (true)
        {
            int start = html.indexOf("${", pos);
            int end = start < 0 ? -1 : html.indexOf('}', start + 2);
            // When there is no further "${", or the last one has no closing brace, the rest of the
            // template is copied unchanged and scanning stops.
            if (end < 0)
            {
                result.append(html, pos, html.length());
                break;
            }
            // The name runs from "${" to the first "}" after it, so "${a${b}" looks up "a${b".
            String name = html.substring(start + 2, end);
            result.append(html, pos, start);
            if (values.containsKey(name))
            {
                String value = values.get(name);
                result.append(value == null ? "" : value);
            }
            else
            {
                // An unknown name is copied with its braces, so "${other}" stays "${other}" in the
                // output.
                result.append(html, start, end + 1);
            }
            // Scanning resumes after the closing brace, whether or not the name was replaced.
            pos = end + 1;
        }
        return result.toString();
    }

    /** The time zone of the given id, if it names a known zone. */
    public static Optional<TimeZone> getUserLocalTimeZone(Optional<String> localTimeZoneName)
    {
        // A null, absent or empty id gives empty.
        if (localTimeZoneName == null || !localTimeZoneName.isPresent() || localTimeZoneName.get().isEmpty())
        {
            return Optional.empty();
        }
        try
        {
            // ZoneId.of throws DateTimeException for an unknown or malformed id, which becomes
            // empty. TimeZone.getTimeZone on the raw id alone would fall back to GMT instead.
            return Optional.of(TimeZone.getTimeZone(ZoneId.of(localTimeZoneName.get())));
        }
        catch (DateTimeException e)
        {
            return Optional.empty();
        }
    }

    public static String formatDate(Date date, Optional<Integer> timeZoneOffset, Optional<TimeZone> timeZone)
    {
        // Uses the fixed default pattern with Locale.US.
        return formatDate(date, timeZoneOffset, timeZone, DEFAULT_DATE_FORMAT);
    }

    public static String formatDate(Date date, Optional<Integer> timeZoneOffset, Optional<TimeZone> timeZone, Locale locale)
    {
        // MEDIUM date and LONG time styles for the given locale, so wording and order follow that
        // locale rather than a fixed pattern.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale);
        return format(date, timeZoneOffset, timeZone, format);
    }

    public static String formatDate(Date date, Optional<Integer> timeZoneOffset, Optional<TimeZone> timeZone, String pattern)
    {
        // A new format is built on each call. SimpleDateFormat instances are not thread-safe, so
        // one shared across calls could garble output.
        return format(date, timeZoneOffset, timeZone, new SimpleDateFormat(pattern, Locale.US));
    }

    /**
     * Uses the user's time zone when known, else the offset from UTC in minutes when known, else UTC.
     */
    private static String format(Date date, Optional<Integer> timeZoneOffset, Optional<TimeZone> timeZone, DateFormat format)
    {
        // A missing date renders as empty text rather than failing.
        if (date == null)
        {
            return "";
        }
        TimeZone zone;
        // Null Optionals are accepted and treated as absent.
        if (timeZone != null && timeZone.isPresent())
        {
            zone = timeZone.get();
        }
        else if (timeZoneOffset != null && timeZoneOffset.isPresent())
        {
            int minutes = timeZoneOffset.get();
            // Builds a custom id with the sign taken from the minutes and the hours and minutes
            // from their absolute value. For example, 330 gives "GMT+05:30" and -180 gives
            // "GMT-03:00".
            zone = TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                    minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
        }
        else
        {
            zone = TimeZone.getTimeZone("UTC");
        }
        // The zone is set on the format that was passed in. Each public overload passes a new one,
        // so no shared format is changed.
        format.setTimeZone(zone);
        return format.format(date);
    }
}
