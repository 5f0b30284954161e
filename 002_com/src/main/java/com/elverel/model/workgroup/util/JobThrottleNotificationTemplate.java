package com.elverel.model.workgroup.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Subclass to produce the specific HTML and text resources
 * for a job throttle notification.
 */
public class JobThrottleNotificationTemplate extends JobCancelNotificationTemplate {

    /**
     * Initialize the template, and fill in the HTML details.
     *
     * @param localizedStrings service for looking up strings by language
     * @param languageCode language to use for message format arguments
     */
    public JobThrottleNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
        super(localizedStrings, languageCode);
    }

    /**
     * @return text notification body
     */
    @Override
    public String getText() {
        StringBuilder stringBuilder = new StringBuilder();

        // Text order is header, subheader, throttle message, then one "prompt: value" line per
        // hero row.
        stringBuilder.append(getContent(NotificationTemplate.ContentKey.CANCEL_HEADER_THROTTLED)).append(LS);
        stringBuilder.append(getContent(NotificationTemplate.ContentKey.CANCEL_SUBHEADER)).append(LS);
        stringBuilder.append(getContent(NotificationTemplate.ContentKey.CANCEL_MESSAGE_THROTTLED)).append(LS);

        // Hero table rows as "prompt: value" lines
        stringBuilder.append(
                getHeroTableRows().map(p -> p.first + ": " + p.second)
                        .collect(Collectors.joining(LS, "", LS)));

        // The joiner also ends the rows with LS. For rows "A: x" and "B: y" it appends "A: x" LS
        // "B: y" LS. With no rows it still appends a single LS.
        return stringBuilder.toString();
    }

    /**
     * Hero table details for the job throttle email; rows without a value are left out.
     *
     * @return pairs of prompt and value for the table rows
     */
    @Override
    protected Stream<Pair<String, String>> getHeroTableRows() {
        // This list order is the row order in the output: cancelled on, error, affected content,
        // schedule, suggested action.
        List<Pair<String, String>> lines = new ArrayList<>();

        lines.add(new Pair<>(
                getContent(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON_PROMPT),
                getContent(NotificationTemplate.ContentKey.CANCEL_CANCELLED_ON)));

        lines.add(new Pair<>(
                getContent(NotificationTemplate.ContentKey.CANCEL_ERROR_MESSAGE_PROMPT),
                getContent(NotificationTemplate.ContentKey.CANCEL_ERROR_MESSAGE)));

        lines.add(new Pair<>(
                getContent(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT_PROMPT),
                getContent(NotificationTemplate.ContentKey.CANCEL_AFFECTED_CONTENT)));

        lines.add(new Pair<>(
                getContent(NotificationTemplate.ContentKey.CANCEL_SCHEDULE_NAME_PROMPT),
                getContent(NotificationTemplate.ContentKey.CANCEL_SCHEDULE_NAME)));

        lines.add(new Pair<>(
                getContent(NotificationTemplate.ContentKey.CANCEL_SUGGESTED_ACTION_PROMPT),
                getContent(NotificationTemplate.ContentKey.CANCEL_SUGGESTED_ACTION)));

        // Only the value is checked. A row with a null prompt is kept, and getText would then
        // print it as "null: value".
        return lines.stream().filter(
                p -> p.second != null);
    }


}
