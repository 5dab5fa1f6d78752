/*
 * Checks, with real Robolectric views, that TutorialPageTransformer makes a page fully opaque when
 * its position is below -1 or above 1, and leaves pages from -1 to 1, ends included, at the alpha
 * they already had.
 */
package com.melvabex.orderalert.library.utils.transformers;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialPageTransformerTest {

    @Test
    public void offScreenPagesTurnOpaqueAndVisiblePagesAreLeftAlone() {
        TutorialPageTransformer transformer = new TutorialPageTransformer();
        float[] positions = {-1.5f, -1f, 0.5f, 1f, 2f};
        float[] expected = {1f, 0.3f, 0.3f, 0.3f, 1f};
        for (int i = 0; i < positions.length; i++) {
            View page = new View(RuntimeEnvironment.getApplication());
            // Each page starts at 0.3 so that an untouched page can be told apart from one set
            // opaque, and the zero delta demands exact equality.
            page.setAlpha(0.3f);
            transformer.transformPage(page, positions[i]);
            assertEquals("position " + positions[i], expected[i], page.getAlpha(), 0f);
        }
    }
}
