/*
 * Checks that a logged-in user opening the home screen lands on the outer pager's second page,
 * index 1, and that the vertical video pager is already present in the layout.
 */
package com.jalnenia.sheding;

import android.support.v4.view.ViewPager;

import com.jalnenia.sheding.common.activity.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class HomeActivityTest extends AppTest {

    @Test
    public void launcherShowsFeedPage() throws Exception {
        loginAs(newPhone());
        HomeActivity home = start(HomeActivity.class, null);
        ViewPager pager = home.findViewById(R.id.home_pager);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(home.findViewById(R.id.vertical_view_pager));
    }
}
