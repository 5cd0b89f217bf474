/*
 * Tests of local behaviour that needs no server: the analytics hit logged under the Analytics tag,
 * the config table in DatabaseHelper, per-user conversation bookkeeping, and
 * Helper.BirthDateToAge.
 */
package com.obvevo.singleparentdatingsite;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LocalTest {

    @Test
    public void analyticsHitCarriesThePath() {
        ShadowLog.clear();
        ((AnalyticsApplication) RuntimeEnvironment.getApplication()).sendAnalytics("/profile_show/me/ann");
        String hit = ShadowLog.getLogsForTag("Analytics").get(0).msg;
        // The hit must carry the path as the cd parameter together with t=screenview.
        assertTrue(hit.contains("&cd=/profile_show/me/ann") && hit.contains("&t=screenview"));
    }

    @Test
    public void configIsSetReplacedAndDeleted() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertNull(db.getConfig("theme"));
        db.updateConfig("theme", "dark");
        assertEquals("dark", db.getConfig("theme"));
        db.updateConfig("theme", "light");
        assertEquals("light", db.getConfig("theme"));
        // deleteConfig reports whether a row was removed, so a second delete returns false.
        assertTrue(db.deleteConfig("theme"));
        assertNull(db.getConfig("theme"));
        assertFalse(db.deleteConfig("theme"));
    }

    @Test
    public void oneConversationPerUserSeenUntilAMessageArrives() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addMessage(true, "ann", "bob", "hi");
        db.addMessage(true, "ann", "bob", "there?");
        // Two sent messages to bob make one conversation, and sent messages alone leave nothing
        // unseen.
        assertEquals(1, db.getConversations().size());
        assertEquals(0, db.getUnseenConversationCount());
        db.addMessage(false, "bob", "bob", "yes");
        db.addMessage(false, "cid", "cid", "hello");
        // Received messages from bob and cid make two unseen conversations. Marking bob seen
        // leaves 1, and bob's conversation still holds all 3 messages.
        assertEquals(2, db.getUnseenConversationCount());
        db.setConversationSeen("bob");
        assertEquals(1, db.getUnseenConversationCount());
        assertEquals(3, db.getMessages("bob").size());
    }

    @Test
    public void ageCountsOnlyBirthdaysAlreadyPassed() {
        // A birth date 30 years and one day ago gives 30, since the birthday has passed; one day
        // later than 30 years gives 29. The same holds for a month either way.
        assertEquals("30", age(Calendar.DATE, -1));
        assertEquals("29", age(Calendar.DATE, 1));
        assertEquals("30", age(Calendar.MONTH, -1));
        assertEquals("29", age(Calendar.MONTH, 1));
    }

    /* The age of someone born 30 years ago, moved by one step of this field */
    private static String age(int field, int amount) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(field, amount);
        // BirthDateToAge takes seconds since the epoch as a string, so the milliseconds are
        // divided by 1000.
        return Helper.BirthDateToAge(String.valueOf(birth.getTimeInMillis() / 1000));
    }
}
