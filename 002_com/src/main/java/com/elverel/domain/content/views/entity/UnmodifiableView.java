/*
 * Wraps an existing View in a copy whose name, sheet id, id, title and workbook setters throw
 * UnsupportedOperationException. Only those five setters are blocked and only six properties are
 * copied, so other inherited setters still assign and uncopied fields such as state stay null.
 */
package com.elverel.domain.content.views.entity;

import com.elverel.domain.content.workbooks.entity.Workbook;

public class UnmodifiableView extends View {

    /**
     * Reads the six values once, so later setter calls on the source view are not reflected in
     * this copy.
     */
    public UnmodifiableView(View view) {
        m_name = view.getName();
        m_sheetId = view.getSheetId();
        m_id = view.getId();
        m_title = view.getTitle();
        m_workbook = view.getWorkbook();
        m_firstPublishedAt = view.getFirstPublishedAt();
    }

    @Override
    public void setName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSheetId(String sheetId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setId(Integer id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setTitle(String title) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWorkbook(Workbook workbook) {
        throw new UnsupportedOperationException();
    }
}
