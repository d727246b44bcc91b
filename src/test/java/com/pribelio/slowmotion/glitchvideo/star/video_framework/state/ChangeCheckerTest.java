/*
 * Pins down the rule of ChangeChecker.needsUpdate(new, current, index): it is true only when the
 * new value is non-null, differs from the current one and the index is zero or more. A null
 * current value counts as different, index 0 is accepted and -1 is not, for both theme and filter
 * types.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.state;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;

import org.junit.Test;

public class ChangeCheckerTest {
    private final ChangeChecker checker = new ChangeChecker();

    @Test
    public void onlyANewValueWithAValidIndexIsAChange() {
        assertTrue(checker.needsUpdate(ThemeType.VZChaplinTheme, ThemeType.VZOriginalTheme, 1));
        assertFalse(checker.needsUpdate((ThemeType) null, ThemeType.VZOriginalTheme, 1));
        assertFalse(checker.needsUpdate(ThemeType.VZChaplinTheme, ThemeType.VZChaplinTheme, 1));
        assertFalse(checker.needsUpdate(ThemeType.VZChaplinTheme, ThemeType.VZOriginalTheme, -1));
        assertFalse(checker.needsUpdate(FilterType.VZNoirFilter, FilterType.VZNoirFilter, -1));
        assertTrue(checker.needsUpdate(FilterType.VZNoirFilter, null, 0));
    }
}
