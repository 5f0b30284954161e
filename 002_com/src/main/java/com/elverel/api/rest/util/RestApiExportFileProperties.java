/*
 * Carries the height, width, pixel ratio and file type requested for a PNG or PDF export of a
 * visualization. It also holds page-size tables for the named paper sizes. A size string is
 * checked with isSupportedSize, its dimensions can be looked up in PAGE_HEIGHTS and PAGE_WIDTHS,
 * and invertDimensions swaps height and width.
 */
package com.elverel.api.rest.util;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Wrapped request object coming from the parameter resolver for exporting
 * visualizations as PDF and PNG files
 */
public class RestApiExportFileProperties {

  private int m_height;
  private int m_width;
  private float m_pixelRatio;
  private ExportFileType m_type;

  public RestApiExportFileProperties(final int height, final int width, final float pixelRatio,
      final ExportFileType fileType) {
    m_height = height;
    m_width = width;
    m_pixelRatio = pixelRatio;
    m_type = fileType;
  }

  /**
   * Without an explicit file type, the type falls back to DEFAULT, which prints as PNG; setType
   * can replace it later.
   */
  public RestApiExportFileProperties(final int height, final int width, final float pixelRatio) {
    m_height = height;
    m_width = width;
    m_pixelRatio = pixelRatio;
    m_type = ExportFileType.DEFAULT;
  }

  public void setType(final ExportFileType type) {
    m_type = type;
  }

  /**
   * Compares case-insensitively with every size's text, so "a4" and "Letter" pass; DEFAULT adds no
   * new text since it prints as LETTER, and null returns false.
   */
  public static boolean isSupportedSize(final String sizeParam) {
    for (final ExportFileSize efs : ExportFileSize.values()) {
      if (efs.toString().equalsIgnoreCase(sizeParam)) {
        return true;
      }
    }
    return false;
  }

  /**
   * An XOR swap with no temporary: height 842 and width 595 become height 595 and width 842 after
   * the three steps. Equal values also work, because the two fields are separate variables.
   */
  public void invertDimensions() {
    // Swap using bitwise XOR
    m_height = m_height ^ m_width;
    m_width = m_height ^ m_width;
    m_height = m_height ^ m_width;
  }

  /**
   * Formats and sizes for exporting visualizations
   */
  public static enum ExportFileType {
    PDF("PDF"), PNG("PNG"), DEFAULT("PNG");

    private final String m_text;

    private ExportFileType(final String text) {
      m_text = text;
    }

    @Override
    public String toString() {
      return m_text;
    }
  }

  public static enum ExportFileSize {
    // ISO_SIZES_START
    A3("A3"), A4("A4"), A5("A5"),
    // ISO_SIZES_END

    // JIS_SIZES_START
    B4("B4"), B5("B5"),
    // JIS_SIZES_END

    // NORMAL_SIZES_START
    QUARTO("QUARTO"), LEDGER("LEDGER"), TABLOID("TABLOID"), FOLIO("FOLIO"), NOTE("NOTE"), LEGAL("LEGAL"), EXECUTIVE(
        "EXECUTIVE"),
    // NORMAL_SIZES_END

    LETTER("LETTER"), DEFAULT("LETTER");

    private final String m_size;

    private ExportFileSize(final String size) {
      m_size = size;
    }

    @Override
    public String toString() {
      return m_size;
    }

  }

  /**
   * Has an entry for each of the 14 sizes, DEFAULT included, and is paired with PAGE_WIDTHS by
   * key; A4, for example, is 842 high and 595 wide, and DEFAULT repeats the LETTER values.
   */
  public static final Map<ExportFileSize, Integer> PAGE_HEIGHTS = new HashMap<ExportFileSize, Integer>() {
    {
      put(ExportFileSize.A4, 842);
      put(ExportFileSize.A5, 595);
      put(ExportFileSize.A3, 1191);
      put(ExportFileSize.B5, 709);
      put(ExportFileSize.B4, 1001);
      put(ExportFileSize.LETTER, 792);
      put(ExportFileSize.LEDGER, 1224);
      put(ExportFileSize.LEGAL, 1008);
      put(ExportFileSize.TABLOID, 792);
      put(ExportFileSize.FOLIO, 1188);
      put(ExportFileSize.NOTE, 298);
      put(ExportFileSize.EXECUTIVE, 756);
      put(ExportFileSize.QUARTO, 697);
      put(ExportFileSize.DEFAULT, 792);
    }
  };

  /**
   * LEDGER and TABLOID hold the same pair of numbers in opposite order: LEDGER is 1224 high by 792
   * wide, TABLOID 792 by 1224.
   */
  public static final Map<ExportFileSize, Integer> PAGE_WIDTHS = new HashMap<ExportFileSize, Integer>() {
    {
      put(ExportFileSize.A4, 595);
      put(ExportFileSize.A5, 420);
      put(ExportFileSize.A3, 842);
      put(ExportFileSize.B5, 499);
      put(ExportFileSize.B4, 709);
      put(ExportFileSize.QUARTO, 536);
      put(ExportFileSize.LETTER, 612);
      put(ExportFileSize.TABLOID, 1224);
      put(ExportFileSize.FOLIO, 954);
      put(ExportFileSize.EXECUTIVE, 522);
      put(ExportFileSize.NOTE, 210);
      put(ExportFileSize.LEGAL, 612);
      put(ExportFileSize.LEDGER, 792);
      put(ExportFileSize.DEFAULT, 612);
    }
  };

  public int getHeight() {
    return m_height;
  }

  public ExportFileType getType() {
    return m_type;
  }

  public int getWidth() {
    return m_width;
  }

  public float getPixelRatio() {
    return m_pixelRatio;
  }

}
