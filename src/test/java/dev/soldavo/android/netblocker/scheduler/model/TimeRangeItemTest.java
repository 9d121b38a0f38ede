/*
 * Checks how TimeRangeItem parses its comma-separated day list. Zeros stay in daysOfWeek as empty
 * slots and are not counted in daysCount, and parsing stops at the first unreadable entry, keeping
 * every day read before it.
 */
package dev.soldavo.android.netblocker.scheduler.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeRangeItemTest {
    @Test
    public void readsTheDayListAndKeepsDaysReadBeforeABadValue() {
        TimeRangeItem item = new TimeRangeItem(1, 9, 0, 17, 0, 0, 0, "1,0,3,0,5,0,7");
        assertEquals(4, item.daysCount);
        assertArrayEquals(new int[]{1, 0, 3, 0, 5, 0, 7}, item.daysOfWeek);

        // Parsing stops at "x": 1 and 2 are kept, the count is 2, and the remaining slots stay 0.
        TimeRangeItem bad = new TimeRangeItem(2, 9, 0, 17, 0, 0, 0, "1,2,x,4,5,6,7");
        assertEquals(2, bad.daysCount);
        assertArrayEquals(new int[]{1, 2, 0, 0, 0, 0, 0}, bad.daysOfWeek);
    }
}
