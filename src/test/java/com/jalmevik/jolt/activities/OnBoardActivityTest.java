/*
 * OnBoardActivity's three-page tutorial is walked forward and back, ending with the tutorial
 * marked seen and the activity finishing.
 */
package com.jalmevik.jolt.activities;

import static com.jalmevik.jolt.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalmevik.jolt.R;
import com.jalmevik.jolt.utils.JoltPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnBoardActivityTest {

    @Test
    public void tutorialGoesBothWaysThenMarksItSeenAndCloses() {
        OnBoardActivity activity = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        assertEquals(3, activity.mPager.getAdapter().getCount());
        // The first page is TutorialFirstFragment's.
        assertNotNull(activity.findViewById(R.id.text_title3));
        assertTrue(activity.mIndicators[0].isSelected());

        // Back on the first page keeps it at page 0.
        click(activity.mButtonBack);
        assertEquals(0, activity.mPager.getCurrentItem());
        click(activity.mButtonNext);
        click(activity.mButtonNext);
        assertEquals(2, activity.mPager.getCurrentItem());
        assertTrue(activity.mIndicators[2].isSelected());
        assertFalse(activity.mIndicators[0].isSelected());
        // The seen flag is still false because the last page has not been passed.
        click(activity.mButtonBack);
        assertEquals(1, activity.mPager.getCurrentItem());
        assertFalse(JoltPreferences.hasSeenTutorial(activity));

        // Next moves to page 2; next on the last page marks the tutorial seen and finishes the
        // activity.
        click(activity.mButtonNext);
        click(activity.mButtonNext);

        assertTrue(JoltPreferences.hasSeenTutorial(activity));
        assertTrue(activity.isFinishing());
    }
}
