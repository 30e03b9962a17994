/*
 * Calls the HelperUtils parsers and formatters and reads the static fields they set. The billing
 * and week bounds are checked against the current clock, so the dates involved change with the day
 * the tests run.
 */
package mobi.almenex.datausagecalltime.tool;

import org.junit.Test;

import java.util.Calendar;

import mobi.almenex.datausagecalltime.tool.AppContent.help.HelperUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The limit parsing, formatting and billing periods that the totals, lists and alerts rest on. */
public class HelperUtilsTest {

    @Test
    public void limitsAreParsedInTheUnitTheirSecondFieldNames() {
        // Limit and total are both in KB: 3 MB, then 3 GB.
        HelperUtils.obrabotiTrLimit("3 0 0".split(" "), 100, 3000000);
        assertEquals(3L * 1024, HelperUtils.limTr);
        // The total is in KB, so whole KB of the bytes are added: 3000000 bytes add 2929.
        assertEquals(3029.0, HelperUtils.totalTr, 0);
        HelperUtils.obrabotiTrLimit("3 1 0".split(" "), 100, 1000);
        assertEquals(3L * 1024 * 1024, HelperUtils.limTr);
        // The total starts again from the given value: 100 plus 1000 bytes, which is 0 whole KB,
        // stays 100.
        assertEquals(100.0, HelperUtils.totalTr, 0);

        // Limit and total are both in minutes: 10 minutes, then 10 hours.
        HelperUtils.obrabotiCallsLimit("10 0 0".split(" "), 90);
        assertEquals(10, HelperUtils.limCa);
        // 90 seconds of calls are 1.5 minutes.
        assertEquals(1.5, HelperUtils.totalCa, 0);
        HelperUtils.obrabotiCallsLimit("10 1 0".split(" "), 90);
        // A second field of 1 reads the limit in hours: 10 hours are 600 minutes.
        assertEquals(600, HelperUtils.limCa);

        // The SMS limit is the first field, and the total is the count passed in.
        HelperUtils.obrabotiMsg("50 1".split(" "), 7);
        assertEquals(50, HelperUtils.limSMS);
        assertEquals(7.0, HelperUtils.totalSMS, 0);
    }

    @Test
    public void sizesAndDurationsPickTheirUnit() {
        // Sizes are in KB: 500 stays KB as a whole number, 2048 is 2.0 MB and 1048576 is 1.0 GB.
        assertEquals("500 KB", HelperUtils.obrabotiTt(500));
        assertEquals("2.0 MB", HelperUtils.obrabotiTt(2048));
        assertEquals("1.0 GB", HelperUtils.obrabotiTt(1048576));
        // Durations are in seconds: 5400 is 1.5 h. 3599 stays in minutes, and 59.98 is shown as
        // 60.0.
        assertEquals("1.5 h", HelperUtils.obrabotiDuration(5400));
        assertEquals("60.0 min", HelperUtils.obrabotiDuration(3599));
    }

    @Test
    public void billingMonthStartsOnTheBillingDayNotAfterToday() {
        Calendar now = Calendar.getInstance();
        // Every month has a day 28, so this check holds on any date.
        Calendar start = HelperUtils.getStartMonth(28);
        assertEquals(28, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        assertFalse(start.after(now));
        assertTrue(HelperUtils.getEndMonth(28).after(now));
        // Today's own day of the month as the billing day gives 0 days.
        assertEquals(0, HelperUtils.getDaysFromBilling(now.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void weeksStartOnMondaySundayOrSaturdayWithinTheLastSevenDays() {
        // The start indexes 0, 1 and 2 stand for Monday, Sunday and Saturday.
        int[] days = {Calendar.MONDAY, Calendar.SUNDAY, Calendar.SATURDAY};
        for (int starts = 0; starts < 3; starts++) {
            Calendar start = HelperUtils.getStartWeek(starts);
            Calendar now = Calendar.getInstance();
            assertEquals(days[starts], start.get(Calendar.DAY_OF_WEEK));
            assertFalse(start.after(now));
            // The start must fall after this point, so it lies within the last seven days.
            now.add(Calendar.DAY_OF_YEAR, -7);
            assertTrue(start.after(now));
            assertTrue(HelperUtils.getEndWeek(starts).after(Calendar.getInstance()));
        }
    }
}
