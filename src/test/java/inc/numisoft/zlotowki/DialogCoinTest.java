/*
 * Robolectric tests for the DialogCoin card: the fields it shows for an image name, how the flip
 * seek bar narrows the picture and swaps in the reverse image, which views it drops when the
 * description or reverse is empty, and how the plus and minus buttons write each count to mytable
 * with a floor of zero. show hosts every card in a new blank activity.
 */
package inc.numisoft.zlotowki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogCoinTest {
    DialogCoin coin;

    @Before
    public void setUp() throws Exception {
        DBHelperTest.freshContexts();
    }

    /**
     * Each call builds its own host activity, so one test can open several cards in turn.
     */
    private View show(String image) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        coin = DialogCoin.newInstance(image);
        coin.show(activity.getFragmentManager(), "coin");
        // Idling the main looper runs the pending fragment transaction; without it getView would
        // still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return coin.getView();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsCoinAndFlipsToReverse() {
        View card = show("katyn");
        assertEquals("2 zł", text(card, R.id.tvNominal));
        assertEquals("1995", text(card, R.id.tvYear));
        assertEquals("Katyń, Miednoje, Charków 1940", text(card, R.id.tvName));
        assertEquals("Mintage: 1 300 000", text(card, R.id.tvMint));
        assertEquals("Material: Nordic Gold", text(card, R.id.tvMaterial));
        assertEquals("ANNIVERSARIES", text(card, R.id.tvTheme));
        assertEquals("Commemorates the Polish officers murdered in 1940.", text(card, R.id.tvDescription));
        assertEquals("8.15 g", text(card, R.id.tvSize));

        ImageView ivImage = card.findViewById(R.id.ivImage);
        // The full width is saved before flipping so the later widths can be compared with it.
        int width = ivImage.getLayoutParams().width;
        assertEquals(R.drawable.katyn, shadowOf(ivImage.getDrawable()).getCreatedFromResId());
        SeekBar sbFlip = card.findViewById(R.id.sbFlip);
        // At progress 25 the picture is expected at half its width, midway through the turn.
        sbFlip.setProgress(25);
        assertEquals(width / 2, ivImage.getLayoutParams().width);
        // At 100 the width is full again and the drawable is now the reverse, katynr.
        sbFlip.setProgress(100);
        assertEquals(width, ivImage.getLayoutParams().width);
        assertEquals(R.drawable.katynr, shadowOf(ivImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyDescriptionSizeAndReverseDropTheirViews() {
        View card = show("warsaw");
        // "warsaw" has no description but does have a reverse, so only the description frame is
        // gone.
        assertNull(card.findViewById(R.id.flDescription));
        assertNotNull(card.findViewById(R.id.sbFlip));
        assertEquals("", text(show("batory"), R.id.tvSize));
        // "hedgehog" is the other way round: no reverse, so no seek bar, but a description.
        card = show("hedgehog");
        assertNull(card.findViewById(R.id.sbFlip));
        assertNotNull(card.findViewById(R.id.flDescription));
    }

    @Test
    public void plusWritesEachCountAndMinusStopsAtZero() {
        View card = show("toad");
        String[] columns = {"proof", "bu", "unc", "aunc", "xfvf", "fg"};
        int[][] ids = {
                {R.id.tvProofMinus, R.id.tvProofPlus, R.id.tvProof},
                {R.id.tvBUMinus, R.id.tvBUPlus, R.id.tvBU},
                {R.id.tvUNCMinus, R.id.tvUNCPlus, R.id.tvUNC},
                {R.id.tvaUNCMinus, R.id.tvaUNCPlus, R.id.tvaUNC},
                {R.id.tvXFVFMinus, R.id.tvXFVFPlus, R.id.tvXFVF},
                {R.id.tvFGMinus, R.id.tvFGPlus, R.id.tvFG}};
        for (int i = 0; i < columns.length; i++) {
            // Minus at zero must leave "0"; then plus, plus, minus leaves "1".
            card.findViewById(ids[i][0]).performClick();
            assertEquals("0", text(card, ids[i][2]));
            card.findViewById(ids[i][1]).performClick();
            card.findViewById(ids[i][1]).performClick();
            card.findViewById(ids[i][0]).performClick();
            assertEquals("1", text(card, ids[i][2]));
            // After column i the row total is i + 1, because each earlier column was also left at
            // 1.
            Cursor c = coin.db.rawQuery("SELECT " + columns[i] + ", proof+bu+unc+aunc+xfvf+fg FROM mytable WHERE image = 'toad'", null);
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals(i + 1, c.getInt(1));
            c.close();
        }
    }
}
