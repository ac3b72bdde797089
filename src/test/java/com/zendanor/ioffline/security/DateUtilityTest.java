/*
 * Tests DateUtility.findExpired, which classifies a subscription end date against the current
 * time. A moment just past, just under three days ahead, exactly three days ahead and no end date
 * show where the categories change.
 */
package com.zendanor.ioffline.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Subscription expiry: findExpired(now, end of subscription). */
@RunWith(RobolectricTestRunner.class)
public class DateUtilityTest {

	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 86400000L;

	@Test
	public void classifiesExpiry() throws Exception {
		Date now = DateUtility.formateDate("15-06-24|10:00|GMT");
		// One second past the end is expired.
		assertEquals(DateUtility.EXPIRED, (int) DateUtility.findExpired(now, new Date(now.getTime() - 1000)));
		// Two days 23 hours ahead is nearly expired, while exactly three days is not, so the
		// boundary sits at three days.
		assertEquals(DateUtility.NEARLY_EXPIRE, (int) DateUtility.findExpired(now, new Date(now.getTime() + 2 * DAY + 23 * 3600000L)));
		assertEquals(DateUtility.NOT_EXPIRED, (int) DateUtility.findExpired(now, new Date(now.getTime() + 3 * DAY)));
		// A null end date counts as not expired.
		assertEquals(DateUtility.NOT_EXPIRED, (int) DateUtility.findExpired(now, null));
	}
}
