package com.pelvitix.cpp.reading;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;
import com.pelvitix.cpp.reading.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestBase {

    @Test
    public void showsThreeTabs() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("书架", tabs.getTabAt(0).getText());
    }
}
