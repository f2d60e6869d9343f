/*
 * Main screen of the coin tracker: it reads the table mytable and fills three lists, with progress
 * per year, progress per theme, and the coins that match the last year or theme tapped. The
 * database is opened in onCreate and again in each onResume, and closed in onPause, so db must not
 * be used across a pause. Progress is recounted on every resume and whenever a dialog reports
 * dismissal, so counts changed on a coin card or restored in settings appear without restarting. A
 * tap on a coin row opens DialogCoin with that row's image name.
 */
package inc.numisoft.zlotowki;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/** MainActivity - the start: year and theme progress, the coin list, the coin card and the settings screen. */
public class MainActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    /**
     * dbHelper owns db; every onPause closes it and every onResume reassigns db, so no other code
     * should keep its own reference.
     */
    DBHelper    dbHelper;
    SQLiteDatabase db;

    ListView    lvYears, lvThemes, lvCoins;
    /**
     * years and themes keep the same order as the rows of lvYears and lvThemes, so onItemClick can
     * map a row position straight to its entry.
     */
    ArrayList<Year>   years = new ArrayList<>();
    ArrayList<Theme>  themes = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();   // image of each row of lvCoins

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.the_main);

        // both are read when the database is first created or upgraded, and by the coin card
        DBHelper.setContext(getApplicationContext());
        DialogCoin.setContext(getApplicationContext());
        dbHelper = new DBHelper(this);
        // The database is opened here as well, because showCoins below queries it before onResume
        // has run.
        openDatabase();

        findViewById(R.id.bSettings).setOnClickListener(this);
        lvYears = findViewById(R.id.lvYears);
        lvYears.setOnItemClickListener(this);
        lvThemes = findViewById(R.id.lvThemes);
        lvThemes.setOnItemClickListener(this);
        lvCoins = findViewById(R.id.lvCoins);
        lvCoins.setOnItemClickListener(this);
        // A null selection and arg list every coin, so the start screen shows the whole catalogue.
        showCoins(null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopening is needed because onPause closed the helper; a file replaced while paused is
        // read fresh here.
        openDatabase();
        showProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing releases the database file while another screen, such as settings during a
        // restore, works on it.
        dbHelper.close();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showProgress();
    }

    @Override
    public void onClick(View v) {
        // bSettings is the only view given this listener, so every click here means settings.
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvYears:
                // The value goes in as a bound argument, not into the SQL text; year is kept as a
                // string because Year is built from getString.
                showCoins("year = ?", years.get(position).year);
                break;
            case R.id.lvThemes:
                showCoins("theme = ?", themes.get(position).name);
                break;
            case R.id.lvCoins:
                // images was filled in the same loop and order as the coin rows, so position picks
                // that row's image.
                DialogCoin.newInstance(images.get(position)).show(getFragmentManager(), "coin");
                break;
            default:
                break;
        }
    }

    /** Opens the database without write-ahead logging; onPause closes it, so that a restore can replace the file. */
    private void openDatabase() {
        db = dbHelper.getWritableDatabase();
        // disableWriteAheadLogging only exists from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            db.disableWriteAheadLogging();
        }
    }

    /** Have = coins with any of the six counts above 0, all = every coin of the year or theme. */
    private void showProgress() {
        years.clear();
        ArrayList<String> rows = new ArrayList<>();
        // In SQLite the comparison gives 1 or 0 for each coin, so SUM counts owned coins rather
        // than pieces: a coin with bu 3 and fg 1 adds just 1, giving a row such as "1995   1/2".
        Cursor c = db.rawQuery("SELECT year, SUM(proof+bu+unc+aunc+xfvf+fg > 0), COUNT(*)"
                + " FROM mytable GROUP BY year", null);
        while (c.moveToNext()) {
            Year year = new Year(c.getString(0), c.getInt(1), c.getInt(2));
            years.add(year);
            rows.add(year.year + "   " + year.have + "/" + year.all);
        }
        c.close();
        lvYears.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));

        themes.clear();
        // with MIN(_id) the bare column image comes from the theme's first coin
        c = db.rawQuery("SELECT theme, image, MIN(_id), SUM(proof+bu+unc+aunc+xfvf+fg > 0), COUNT(*)"
                + " FROM mytable GROUP BY theme", null);
        while (c.moveToNext()) {
            // getIdentifier returns 0 when no drawable has that name.
            int flag = getResources().getIdentifier(c.getString(1), "drawable", getPackageName());
            themes.add(new Theme(c.getString(0), flag, c.getInt(3), c.getInt(4)));
        }
        c.close();
        // activity_list_item has an icon and text1, and the default adapter would only set the
        // text from toString, so getView fills both.
        lvThemes.setAdapter(new ArrayAdapter<Theme>(this, android.R.layout.activity_list_item, android.R.id.text1, themes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Theme theme = getItem(position);
                ((ImageView) v.findViewById(android.R.id.icon)).setImageResource(theme.flag);
                ((TextView) v.findViewById(android.R.id.text1)).setText(theme.name + "   " + theme.have + "/" + theme.all);
                return v;
            }
        });
    }

    /** Lists the coins that match selection, or all of them. */
    private void showCoins(String selection, String arg) {
        images.clear();
        ArrayList<String> rows = new ArrayList<>();
        Cursor c = db.query("mytable", new String[]{"image", "name", "year"}, selection,
                arg == null ? null : new String[]{arg}, null, null, "_id");
        while (c.moveToNext()) {
            images.add(c.getString(0));
            rows.add(c.getString(1) + ", " + c.getString(2));
        }
        c.close();
        lvCoins.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
