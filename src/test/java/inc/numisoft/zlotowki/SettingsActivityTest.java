/*
 * Robolectric tests for SettingsActivity: the folder labels, a restore that is disabled and
 * refused while no back-up exists, the flag that closes the screen, a back-up and restore round
 * trip, a back-up that fails because a plain file sits where the folder should be, and the long
 * toast shown when storage permission is refused. setUp resets the contexts and builds a new
 * activity for each test.
 */
package inc.numisoft.zlotowki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        DBHelperTest.freshContexts();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * It takes any database, so the same check can run on a helper opened afresh and on the
     * activity's own db.
     */
    private static int proofOfFirstCoin(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT proof FROM mytable WHERE _id = 1", null);
        c.moveToFirst();
        int proof = c.getInt(0);
        c.close();
        return proof;
    }

    @Test
    public void showsFoldersAndRefusesRestoreWithoutBackUp() {
        // The current folder label is the database directory with a trailing slash.
        assertEquals(activity.getDatabasePath("myDB").getParent() + "/", text(R.id.tvCurrentURL));
        assertNotEquals("", text(R.id.tvCurrentDB));
        assertTrue(text(R.id.tvBackupURL).endsWith("/Samplesoft/Zlotowki/"));
        // "not detected" stands for no back-up file, which is also why bRestore starts disabled.
        assertEquals("not detected", text(R.id.tvBackupDB));
        assertFalse(activity.bRestore.isEnabled());

        activity.bRestore.performClick();
        assertEquals("No back-up DB to restore", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.flFlag).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreBringsBackTheBackedUpCounts() {
        // proof 5 is backed up, overwritten with 0, then restored; both a new helper and
        // activity.db must read 5, so the activity's handle must point at the restored file.
        activity.db.execSQL("UPDATE mytable SET proof = 5 WHERE _id = 1");
        activity.bBackup.performClick();
        assertTrue(new File(activity.BACKUP_DB).exists());
        assertNotEquals("not detected", text(R.id.tvBackupDB));
        assertTrue(activity.bRestore.isEnabled());

        activity.db.execSQL("UPDATE mytable SET proof = 0 WHERE _id = 1");
        activity.bRestore.performClick();
        assertEquals(5, proofOfFirstCoin(new DBHelper(activity).getReadableDatabase()));
        assertEquals(5, proofOfFirstCoin(activity.db));
    }

    @Test
    public void failedBackUpIsToldAndNotShownAsABackUp() throws Exception {
        File folder = new File(activity.BACKUP_URL);
        // A plain file at BACKUP_URL stops the back-up folder from being created, so the copy
        // fails and the label stays "not detected".
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());   // a file where the back-up folder should be
        activity.bBackup.performClick();
        assertEquals("Copy to " + activity.BACKUP_DB + " failed", ShadowToast.getTextOfLatestToast());
        assertEquals("not detected", text(R.id.tvBackupDB));
    }

    @Test
    public void refusedStoragePermissionGivesLongToast() {
        // Launching the activity in setUp already asked for write access to storage.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Sending back request code 112 with a denial has to produce the long warning toast.
        activity.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write to your storage."));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
