package com.example.tlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void freshInstallListsTheThreeSeededServerBooks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listviewSB0);
        assertEquals(3, list.getAdapter().getCount());
        int[] images = {R.drawable.book3, R.drawable.book2, R.drawable.book1};
        for (int i = 0; i < 3; i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            assertTrue(row.get("txttitle").toString().startsWith((3 - i) + ") "));
            assertEquals(Integer.toString(images[i]), row.get("flag"));
        }
    }
}
