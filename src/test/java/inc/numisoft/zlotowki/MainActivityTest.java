/*
 * End-to-end Robolectric tests of MainActivity. The first launches it from a launcher intent,
 * checks the year and theme progress rows and the full coin list, filters by tapping a year and
 * then a theme, opens a coin card, adds one count, dismisses the card and expects refreshed
 * progress, then opens settings. The second pauses the main screen, backs up and restores in
 * SettingsActivity, and expects the restored count after the resume.
 */
package inc.numisoft.zlotowki;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        DBHelperTest.freshContexts();
    }

    private static String row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so the text reflects the adapter's
        // current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // performItemClick with a null view still reaches onItemClick; position also serves as the
        // id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsProgressOpensCardRefreshesAndOpensSettings() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("inc.numisoft.zlotowki");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView years = main.lvYears, themes = main.lvThemes, coins = main.lvCoins;
        assertEquals("1995   0/2", row(years, 0));
        assertEquals("1998   0/1", row(years, 3));
        assertEquals("Animals of the World   0/3", row(themes, 0));
        // Theme index 2 must carry the drawable resolved from its first coin's image.
        assertEquals(R.drawable.zygmunt, main.themes.get(2).flag);
        assertEquals(7, coins.getAdapter().getCount());

        // Year row 1 is 1996, which has two coins; the second row is the hedgehog.
        click(years, 1);
        assertEquals(2, coins.getAdapter().getCount());
        assertEquals("Hedgehog, 1996", row(coins, 1));
        click(themes, 1);
        assertEquals("75th anniversary of the Battle of Warsaw, 1995", row(coins, 1));

        click(coins, 1);
        DialogFragment card = (DialogFragment) main.getFragmentManager().findFragmentByTag("coin");
        assertEquals("75th anniversary of the Battle of Warsaw", ((TextView) card.getView().findViewById(R.id.tvName)).getText());
        // One FG piece for the Warsaw coin of 1995; after the dismissal the counts are expected to
        // read 1/2 for both 1995 and Anniversaries.
        card.getView().findViewById(R.id.tvFGPlus).performClick();
        card.getDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995   1/2", row(years, 0));
        assertEquals("Anniversaries   1/2", row(themes, 1));

        main.findViewById(R.id.bSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherShowsARestoreWhenItResumes() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // fg is set to 1 before the pause, so the backup holds it; settings then zeroes it and
        // restores, and the resumed screen must show the backed-up 1.
        launcher.get().db.execSQL("UPDATE mytable SET fg = 1 WHERE _id = 1");
        launcher.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.bBackup.performClick();
        settings.db.execSQL("UPDATE mytable SET fg = 0 WHERE _id = 1");
        settings.bRestore.performClick();
        launcher.resume();
        assertEquals("1995   1/2", row(launcher.get().lvYears, 0));
    }
}
