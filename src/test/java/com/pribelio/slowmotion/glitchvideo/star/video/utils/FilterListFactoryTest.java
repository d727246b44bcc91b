/*
 * Checks FilterListFactory's flavour and filter tables, which are maps keyed by string constants:
 * every flavour's name string, default filter and effect ids must resolve, and the colour filter
 * list, the item template and hex formatting must hold their expected values.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FilterListFactoryTest {

    @Test
    public void everyFlavourOffersEffectsThatExistWithTheRightType() {
        ArrayList<HashMap<String, Object>> flavours = FilterListFactory.getFlavours();
        assertEquals(0, flavours.get(0).get("FLAVOUR_ID"));
        for (HashMap<String, Object> flavour : flavours) {
            assertNotNull(RuntimeEnvironment.getApplication().getString((Integer) flavour.get("FLAVOUR_NAME_STRING")));
            assertNotNull(FilterListFactory.getFilterById((Integer) flavour.get("default_filter_id")));
            // Live video effects must be filters of type 1 and edit audio effects of type 0; a
            // null from getFilterById would throw here rather than fail an assertion.
            for (int id : (int[]) flavour.get("LIVE_FLAVOUR_VIDEO_FX")) {
                assertEquals(1, FilterListFactory.getFilterById(id).get("FILTER_TYPE"));
            }
            for (int id : (int[]) flavour.get("EDIT_FLAVOUR_AUDIO_FX")) {
                assertEquals(0, FilterListFactory.getFilterById(id).get("FILTER_TYPE"));
            }
        }
    }

    @Test
    public void colourFiltersEndWithNoFilterAndDefaultsAreFreshCopies() {
        ArrayList<HashMap<String, Object>> filters = FilterListFactory.getAdditionalItems();
        assertEquals(12, filters.size());
        assertEquals(500, filters.get(filters.size() - 1).get("FILTER_VIDEO_EFFECT"));

        // createFilterItem(400) yields an item whose video effect is 500, the same value as the
        // last list entry.
        HashMap<String, Object> template = FilterListFactory.createFilterItem(400);
        assertEquals(500, template.get("FILTER_VIDEO_EFFECT"));
        // Changing the map from getDefaultTheme must not show up in flavour 0, so the two are
        // separate maps.
        HashMap<String, Object> original = AppUtils.getDefaultTheme();
        original.put("SEEK_VALUE", 10);
        assertNotSame(original, FilterListFactory.getFlavours().get(0));
        assertTrue(!FilterListFactory.getFlavours().get(0).containsKey("SEEK_VALUE"));
        // 0xFFFF4081 formats as #FF4081: the alpha byte is left out.
        assertEquals("#FF4081", FilterListFactory.toHexColor(0xFFFF4081));
    }
}
