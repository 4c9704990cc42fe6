/*
 * Checks the local history stores and the per-user database naming. Small builders create
 * WatchRecord and SearchHistory rows with only the fields the stores compare. Each test feeds rows
 * out of order or duplicated, then reads back how they were merged, ordered and deleted. The
 * database test switches the current user in KanKanApplication and reads the name
 * UserDatabaseHelper reports.
 */
package cn.zenvoto.family.db;

import org.junit.Test;

import java.util.List;

import cn.zenvoto.family.ServerTest;
import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.model.SearchHistory;
import cn.zenvoto.family.model.WatchRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The guest's watch history and the search history, kept in the app's own database; each user's own database. */
public class HistoryDaoTest extends ServerTest {

    /**
     * Three saves, two of them for animation 1, leave two rows; animation 1 comes first because
     * its latest play time, 300, beats animation 2's 200.
     */
    @Test
    public void watchHistoryKeepsOneRowPerAnimationNewestFirst() {
        WatchRecordDao dao = new WatchRecordDao();
        dao.save(record(1, 3, 100));
        dao.save(record(2, 1, 200));
        dao.save(record(1, 5, 300));

        List<WatchRecord> all = dao.queryAll();
        assertEquals(2, all.size());
        assertEquals(1, all.get(0).getAnId());
        // The second save for animation 1 replaced its episode 3 with 5; an animation never
        // watched gives -1.
        assertEquals(5, dao.queryLastVideoNum(1));
        assertEquals(-1, dao.queryLastVideoNum(9));

        // delete returns the number of rows removed; afterwards animation 2 is the only row and so
        // comes first.
        assertEquals(1, dao.delete(all.get(0)));
        assertEquals(2, dao.queryAll().get(0).getAnId());
        dao.deleteAll();
        assertTrue(dao.queryAll().isEmpty());
    }

    /** A user who logs in after another gets a database file of his own. */
    @Test
    public void eachUserGetsHisOwnDatabase() {
        User first = signIn();
        // The database name is built from the user id: user 7, for instance, gives kankan_7.db.
        assertEquals("kankan_" + first.getUserId() + ".db", UserDatabaseHelper.getHelper().getDatabaseName());
        // The current user is cleared before the second one is set, as a logout then login would
        // be.
        KanKanApplication.getInstance().setCurrentUser(null);
        User second = new User();
        second.setUserId(first.getUserId() + 1);
        KanKanApplication.getInstance().setCurrentUser(second);
        // The helper reports a name from the new current user, not the first one.
        assertEquals("kankan_" + second.getUserId() + ".db", UserDatabaseHelper.getHelper().getDatabaseName());
    }

    /**
     * The first search string is added at times 100 and 300 and kept once, at the top, because its
     * newer time beats the other string's 200.
     */
    @Test
    public void repeatedSearchMovesToTheTopOnce() {
        SearchHistoryDao dao = new SearchHistoryDao();
        dao.addSearchHistory(search("熊", 100));
        dao.addSearchHistory(search("龙", 200));
        dao.addSearchHistory(search("熊", 300));

        List<SearchHistory> all = dao.queryAll();
        assertEquals(2, all.size());
        assertEquals("熊", all.get(0).getSearchStr());
        // queryTop limits the result to the given count.
        assertEquals(1, dao.queryTop(1).size());
    }

    /**
     * Sets only the animation, episode and play time that the watch history stores and orders by.
     */
    private static WatchRecord record(long anId, int videoNumber, long playTime) {
        WatchRecord record = new WatchRecord();
        record.setAnId(anId);
        record.setVideoNumber(videoNumber);
        record.setPlayTime(playTime);
        return record;
    }

    /**
     * Sets only the text and time that the search history compares and orders by.
     */
    private static SearchHistory search(String text, long time) {
        SearchHistory history = new SearchHistory();
        history.setSearchStr(text);
        history.setSearchTime(time);
        return history;
    }
}
