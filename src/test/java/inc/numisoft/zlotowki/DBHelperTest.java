/*
 * Robolectric tests for how DBHelper builds and upgrades mytable. A first open must load the
 * seven-coin catalogue with all counts at zero and show the toast "DB CREATED". A database marked
 * as version 23 and missing its last coin must instead show "DB UPDATED", keep the counts of each
 * existing _id, and get the missing coin back with zero counts. freshContexts is shared by the
 * other test classes and runs before any DBHelper or DialogCoin is built.
 */
package inc.numisoft.zlotowki;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    Application app = RuntimeEnvironment.getApplication();

    /** DBHelper and DialogCoin keep the first context they are given: each test starts with its own. */
    static void freshContexts() throws Exception {
        // The field is private, so it is cleared through reflection; DialogCoin.context is
        // reachable directly from this package.
        Field field = DBHelper.class.getDeclaredField("context");
        field.setAccessible(true);
        // The target is null because the field is static.
        field.set(null, null);
        DialogCoin.context = null;
        DBHelper.setContext(RuntimeEnvironment.getApplication());
        DialogCoin.setContext(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() throws Exception {
        freshContexts();
    }

    @Test
    public void firstStartFillsCatalogueFromXmlWithZeroCounts() {
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        // With exactly one MIN aggregate, SQLite takes the bare name and theme columns from the
        // row with the lowest _id, that is, the first coin.
        Cursor c = db.rawQuery("SELECT name, theme, COUNT(*), SUM(proof+bu+unc+aunc+xfvf+fg), MIN(_id) FROM mytable", null);
        c.moveToFirst();
        assertEquals("Katyń, Miednoje, Charków 1940", c.getString(0));
        assertEquals("Anniversaries", c.getString(1));
        assertEquals(7, c.getInt(2));
        assertEquals(0, c.getInt(3));
        c.close();
        assertEquals("DB CREATED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeKeepsCountsByIdAndGivesNewCoinsZero() {
        DBHelper old = new DBHelper(app);
        SQLiteDatabase db = old.getWritableDatabase();
        db.execSQL("UPDATE mytable SET bu = 3, fg = 1 WHERE _id = 2");
        // Dropping _id 7 and lowering the version makes the next open take the upgrade path, from
        // 23, with a coin to add.
        db.execSQL("DELETE FROM mytable WHERE _id = 7");   // version 23 did not know the last coin yet
        db.setVersion(23);
        old.close();

        db = new DBHelper(app).getWritableDatabase();
        assertEquals("DB UPDATED", ShadowToast.getTextOfLatestToast());
        Cursor c = db.rawQuery("SELECT _id, bu, fg, proof IS NULL, image FROM mytable ORDER BY _id", null);
        assertEquals(7, c.getCount());
        while (c.moveToNext()) {
            // Only _id 2 keeps bu 3 and fg 1; every other row, including the re-added coin, must
            // read 0.
            assertEquals(c.getInt(0) == 2 ? 3 : 0, c.getInt(1));
            assertEquals(c.getInt(0) == 2 ? 1 : 0, c.getInt(2));
            // proof IS NULL gives 0 here, so the re-added coin's counts are zeros and not NULL.
            assertEquals(0, c.getInt(3));
        }
        c.moveToLast();
        assertEquals("toad", c.getString(4));
        c.close();
    }
}
