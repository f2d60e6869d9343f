/*
 * Builds and maintains the SQLite catalogue of coins: one table is filled from an XML resource,
 * one row per item element, and each row carries six per-condition ownership counts that start at
 * zero. On first creation the table is made and filled. On a version change the counts are copied
 * to a side table, the catalogue is rebuilt from the XML, and the counts are written back by
 * matching row ids. The XML is reached through a context held in a static field, so setContext has
 * to run before the database is first opened.
 */
package inc.numisoft.zlotowki;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.widget.Toast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DBHelper - data base helper. Create, update and fill data base.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Shared by every instance and set once through setContext; the constructor's context goes
     * only to the superclass, so this field stays null until setContext is called.
     */
    private static Context context;

    public DBHelper(Context context) {
        // The database file is "myDB" and 24 is the schema version; raising the number makes
        // existing installs run onUpgrade on their next open, which rebuilds the catalogue while
        // keeping the counts.
        super(context, "myDB", null, 24);
    }

    /**  Create data base. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Write-ahead logging is switched off only where the platform offers the call (Jelly Bean
        // and later); older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {db.disableWriteAheadLogging();}
        // Dropping first means the table is always made fresh with the columns below, even if a
        // leftover one exists.
        db.execSQL("DROP TABLE IF EXISTS " + "mytable");
        db.execSQL("CREATE TABLE mytable " +
                "(_id integer primary key autoincrement," + // autoincrement of id numbers
                "nominal string," + // coin nominal
                "year text," + // coin year
                "image text," + // obverse image name
                "image2 text," + // reverse image name
                "name text," + // title
                "description text," + // description
                "mint text," + // mint
                "proof integer," + // Proof
                "bu integer," + // BU
                "unc integer," + // UNC
                "aunc integer," + // aUNC
                "xfvf integer," + // XF VF
                "fg integer," + // FG
                "material text," +
                "size text," + // size in grams
                "theme text" + // coin theme
        ");");

        Toast.makeText(context, "DB CREATED", Toast.LENGTH_SHORT).show();

        // Filling uses the same handle passed in, so the catalogue rows are written before the
        // open call returns.
        populate(db); // fill it
    }

    /**  Update data base. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {db.disableWriteAheadLogging();}

        // save condition data to temp table
        db.execSQL("DROP TABLE IF EXISTS " + "favorite");
        // The side table holds only the six counts, and its autoincrement id numbers the rows in
        // the order they are copied.
        db.execSQL("CREATE TABLE favorite (" +
                " id integer primary key autoincrement," + // autoincrement of id numbers
                " proof integer," + // Proof
                " bu integer," + // BU
                " unc integer," + // UNC
                " aunc integer," + // aUNC
                " xfvf integer," + // XF VF
                " fg integer" + // FG
        ");");
        // Passing null for the id lets SQLite assign ids, so the n-th copied catalogue row ends up
        // paired with the n-th new catalogue row by id; this pairing holds only while the XML
        // keeps its item order, with new items added at the end.
        db.execSQL("INSERT INTO favorite" +
                " SELECT null, proof, bu, unc, aunc, xfvf, fg" +
                " FROM mytable;");

        // The old catalogue is thrown away; its descriptive columns come back from the XML, not
        // from the old rows.
        db.execSQL("DROP TABLE IF EXISTS " + "mytable");
        db.execSQL("CREATE TABLE mytable " +
                "(_id integer primary key autoincrement," + // autoincrement of id numbers
                "nominal string," + // coin nominal
                "year text," + // coin year
                "image text," + // obverse image name
                "image2 text," + // reverse image name
                "name text," + // title
                "description text," + // description
                "mint text," + // mint
                "proof integer," + // Proof
                "bu integer," + // BU
                "unc integer," + // UNC
                "aunc integer," + // aUNC
                "xfvf integer," + // XF VF
                "fg integer," + // FG
                "material text," +
                "size text," + // size in grams
                "theme text" + // coin theme
        ");");

        // At this point the catalogue holds the current XML items, all with zero counts.
        populate(db); // fill it

        Toast.makeText(context, "DB UPDATED", Toast.LENGTH_SHORT).show();

        // count data table
        Cursor c1  = db.query("mytable", null, null, null, null, null, null);
        // These row totals compare how many coins now exist with how many count rows were saved.
        Cursor c2  = db.query("favorite", null, null, null, null, null, null);
        int coins  = c1.getCount();
        int saved  = c2.getCount();
        c1.close();
        c2.close();

        // complete data table
        // need if new coins was add
        if(coins > saved) {
            // When the XML gained items, zero-count rows are appended to the side table so the new
            // coins also find a matching id; for example, 120 coins against 100 saved rows gives a
            // difference of 20.
            int difference = coins - saved;

            for (int i = 0; i <= difference; i++) {
                ContentValues cv = new ContentValues();

                cv.put("proof", 0);
                cv.put("bu", 0);
                cv.put("unc", 0);
                cv.put("aunc", 0);
                cv.put("xfvf", 0);
                cv.put("fg", 0);

                db.insert("favorite", null, cv);
            }
        }

        // return condition data to table
        db.execSQL("UPDATE mytable SET proof = ( SELECT proof FROM favorite WHERE favorite.id = mytable._id);");
        // Like the proof line above, each count is taken from the side-table row whose id equals
        // the coin's _id; a coin with no such row gets NULL, which the steps below turn into zero.
        db.execSQL("UPDATE mytable SET bu = ( SELECT bu FROM favorite WHERE favorite.id = mytable._id);");
        db.execSQL("UPDATE mytable SET unc = ( SELECT unc FROM favorite WHERE favorite.id = mytable._id);");
        db.execSQL("UPDATE mytable SET aunc = ( SELECT aunc FROM favorite WHERE favorite.id = mytable._id);");
        db.execSQL("UPDATE mytable SET xfvf = ( SELECT xfvf FROM favorite WHERE favorite.id = mytable._id);");
        db.execSQL("UPDATE mytable SET fg = ( SELECT fg FROM favorite WHERE favorite.id = mytable._id);");

        // complete by zero none-data coins
        ContentValues cv;
        // Each count column left NULL by the restore is set to 0, so every coin ends with six
        // numeric counts; the IS NULL filter leaves restored values untouched.
        cv = new ContentValues();
        cv.put("proof", 0);
        db.update("mytable", cv, "proof IS NULL", null);

        cv = new ContentValues();
        cv.put("bu", 0);
        db.update("mytable", cv, "bu IS NULL", null);

        cv = new ContentValues();
        cv.put("unc", 0);
        db.update("mytable", cv, "unc IS NULL", null);

        cv = new ContentValues();
        cv.put("aunc", 0);
        db.update("mytable", cv, "aunc IS NULL", null);

        cv = new ContentValues();
        cv.put("xfvf", 0);
        db.update("mytable", cv, "xfvf IS NULL", null);

        cv = new ContentValues();
        cv.put("fg", 0);
        db.update("mytable", cv, "fg IS NULL", null);
    }

    /**  Prepare xml parser and fill table by them data. */
    public SQLiteDatabase populate(SQLiteDatabase db) {
        // The parser is built from the static context, so setContext must already have run.
        final XmlResourceParser xmlPullParser = prepareXpp();
        try {
            // Steps through parser events one at a time; only START_TAG events named item, in any
            // case, produce rows.
            while(xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if(xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    // Attributes are read by name with no namespace; an absent attribute yields
                    // null and is stored as a NULL column.
                    if(xmlPullParser.getName().equalsIgnoreCase("item")) {
                        // take xml parser attributes
                        String nominal     = xmlPullParser.getAttributeValue(null, "nominal");
                        String year        = xmlPullParser.getAttributeValue(null, "year");
                        String image       = xmlPullParser.getAttributeValue(null, "image");
                        String image2      = xmlPullParser.getAttributeValue(null, "image2");
                        String name        = xmlPullParser.getAttributeValue(null, "name");
                        String description = xmlPullParser.getAttributeValue(null, "description");
                        String mint        = xmlPullParser.getAttributeValue(null, "mint");
                        String material    = xmlPullParser.getAttributeValue(null, "material");
                        String size        = xmlPullParser.getAttributeValue(null, "size");
                        String theme       = xmlPullParser.getAttributeValue(null, "theme");

                        // insert data as a new row
                        createEntry(nominal, year, image, image2, name, description, mint, 0, 0, 0, 0, 0, 0, material, size, theme, db);
                    }
                }
                // next() runs after every event, matched or not, so the loop always moves forward
                // until END_DOCUMENT.
                xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            // A malformed document or a read error ends the walk; rows inserted before the error
            // stay, and the method still returns normally.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the resource parser whether parsing finished or failed.
            xmlPullParser.close();
        }
        // Returns the same handle it was given.
        return db;
    }

    /**  Insert a row. */
    public long createEntry(String nominal, String year, String image, String image2, String name, String description, String mint,
                            int proof, int bu, int unc, int aunc, int xfvf, int fg, String material, String size, String theme, SQLiteDatabase db) {
        // Builds one catalogue row; the six count arguments go straight into the count columns,
        // and insert returns the new row id, or -1 if the insert fails.
        ContentValues cv = new ContentValues();
        cv.put("nominal", nominal);
        cv.put("year", year);
        cv.put("image", image);
        cv.put("image2", image2);
        cv.put("name", name);
        cv.put("description", description);
        cv.put("mint", mint);
        cv.put("proof", proof);
        cv.put("bu", bu);
        cv.put("unc", unc);
        cv.put("aunc", aunc);
        cv.put("xfvf", xfvf);
        cv.put("fg", fg);
        cv.put("material", material);
        cv.put("size", size);
        cv.put("theme", theme);
        return db.insert("mytable", null, cv); // return new row id
    }

    /**  Initialize xml parser. */
    XmlResourceParser prepareXpp(){
        // R.xml.data is the catalogue source read by populate.
        return context.getResources().getXml(R.xml.data);
    }

    public static void setContext(Context context){
        // Only the first context is kept; later calls do nothing.
        if(DBHelper.context == null) {
            DBHelper.context = context;
        }
    }
}
