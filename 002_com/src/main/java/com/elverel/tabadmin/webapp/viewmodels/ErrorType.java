package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlType;

/**
 * The error a request to the controller ended in: a code (the HTTP status times 1000 plus a detail number), a summary and a detail.
 */
@XmlType(name = "error")
public class ErrorType {

    private int m_code;
    private String m_summary;
    private String m_detail;

    public int getCode() {
        return m_code;
    }

    public ErrorType setCode(int value) {
        m_code = value;
        return this;
    }

    public String getSummary() {
        return m_summary;
    }

    public ErrorType setSummary(String value) {
        m_summary = value;
        return this;
    }

    public String getDetail() {
        return m_detail;
    }

    public ErrorType setDetail(String value) {
        m_detail = value;
        return this;
    }

}
