package com.elverel.domain.vizexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Options that equals finds equal, pixel ratios within its tolerance, have the same hash code. */
class SheetImageOptionsTest {

    @Test
    void optionsEqualWithinThePixelRatioToleranceHashAlike() {
        SheetImageOptions a = new SheetImageOptions(800, 600, 2.0f, "en", Locale.US);
        SheetImageOptions b = new SheetImageOptions(800, 600, 2.000005f, "en", Locale.US);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }
}
