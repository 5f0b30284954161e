package com.elverel.domain.publishing.workbook.operation;

import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.function.Function;

/**
 * Serializes the result of a workbook publishing job as the workbook's repository URL.
 */
public class PublishWorkbookAsyncResultSerializer implements Function<IWorkbook, String> {
    @Override
    public String apply(IWorkbook publishedWorkbook) {
        return publishedWorkbook.getRepositoryUrl();
    }
}
