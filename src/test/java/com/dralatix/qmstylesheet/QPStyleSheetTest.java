/*
 * Checks that QPStyleSheet returns the separator colour read from the app's colour resource,
 * compared as the packed int 0xFFF2F2F2.
 */
package com.dralatix.qmstylesheet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QPStyleSheetTest {

    @Test
    public void separatorColorIsReadFromTheColorResource() {
        QPStyleSheet styleSheet = new QPStyleSheet();
        assertEquals(0xFFF2F2F2, styleSheet.getSeparatorColor(RuntimeEnvironment.getApplication()));
    }
}
