/*
 * Shows one coin in a dialog and lets the user change how many pieces they own in each of six
 * conditions. newInstance stores the coin's image name in the arguments. onCreateView reads the
 * name back, loads the matching catalogue row, fills the layout, caches the six counts in fields
 * and wires the plus and minus buttons. onClick changes a cached count, writes it to the row and
 * refreshes its label, using the database opened in onCreateView and closed in onDestroyView. A
 * seek bar fakes a flip between obverse and reverse by shrinking and growing the image width, and
 * a dismissal is passed on to the hosting activity when it listens for one.
 */
package inc.numisoft.zlotowki;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** DialogCoin - open dialog window with enlarged view of coin, coin description and size, and personal collection.*/
public class DialogCoin
        extends DialogFragment implements View.OnClickListener {

    /**
     * Opened in onCreateView and closed in onDestroyView; onClick writes through db in between.
     */
    DBHelper dbHelper;
    SQLiteDatabase db;
    /**
     * The coin key, matched against the image column as a LIKE pattern in every query and update
     * here.
     */
    String select;
    TextView tvProof, tvProofPlus, tvProofMinus;
    TextView tvBU, tvBUPlus, tvBUMinus;
    TextView tvUNC, tvUNCPlus, tvUNCMinus;
    TextView tvaUNC, tvaUNCPlus, tvaUNCMinus;
    TextView tvXFVF, tvXFVFPlus, tvXFVFMinus;
    TextView tvFG, tvFGPlus, tvFGMinus;
    SeekBar sbFlip;
    Cursor c;
    /**
     * In-memory copies of the row's six counts; onClick changes these and writes them back, so
     * each one has to match the row as loaded.
     */
    int proof, bu, unc, aunc, xfvf, fg;
    /**
     * Static and set once through setContext; it is used for the DBHelper and for resource
     * lookups, so it must be set before the dialog is shown.
     */
    static Context context;

    public static  DialogCoin newInstance(String select)
    {
        // Keeping the key in the arguments bundle lets the framework hand it back if the fragment
        // is recreated.
        DialogCoin coin = new DialogCoin();
        Bundle args = new Bundle();
        args.putString("select", select);
        coin.setArguments(args);
        return coin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // transfer coin name
        select = getArguments().getString("select");
        Log.d("LOG_DIALOG", select);

        // Each dialog makes its own helper; if this open creates or upgrades the database,
        // DBHelper reads the XML through its own static context.
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){db.disableWriteAheadLogging();}

        try {
            // SQLite's LIKE ignores case for ASCII letters and treats % and _ as wildcards, so the
            // key selects every row whose image matches it; moveToFirst then takes the first of
            // them.
            c = db.query("mytable", null, "image like ?", new String[]{select}, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        c.moveToFirst();

        // Done before the view is returned and set as the dialog's content, because window
        // features can't be requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.the_coin, null);

        //coin images
        String strImage = c.getString(c.getColumnIndex("image"));
        // getIdentifier turns the stored name into a drawable id and yields 0 when no drawable has
        // that name; the reverse id is kept for the flip.
        int resID = context.getResources().getIdentifier(strImage , "drawable", context.getPackageName());
        String strImage2 = c.getString(c.getColumnIndex("image2"));
        int resID2 = context.getResources().getIdentifier(strImage2 , "drawable", context.getPackageName());
        ImageView ivImage = v.findViewById(R.id.ivImage);
        ivImage.setImageResource(resID);

        // coin nominal
        String strNominal = c.getString(c.getColumnIndex("nominal"));
        final TextView tvNominal = v.findViewById(R.id.tvNominal);
        tvNominal.setText(strNominal);

        // coin year
        String strYear = c.getString(c.getColumnIndex("year"));
        final TextView tvYear = v.findViewById(R.id.tvYear);
        tvYear.setText(strYear);

        // coin name
        String strName = c.getString(c.getColumnIndex("name"));
        final TextView tvName = v.findViewById(R.id.tvName);
        tvName.setText(strName);

        // coin mintage
        String strMint = c.getString(c.getColumnIndex("mint"));
        final TextView tvMint = v.findViewById(R.id.tvMint);
        // The label is the mintage string resource followed by the stored value.
        tvMint.setText(getString(R.string.mintage) + strMint);

        // coin material
        String strMaterial = c.getString(c.getColumnIndex("material"));
        final TextView tvMaterial = v.findViewById(R.id.tvMaterial);
        tvMaterial.setText(getString(R.string.material) + strMaterial);

        // coin condition data
        // proof
        try {proof = c.getInt(c.getColumnIndex("proof"));}
        catch (NumberFormatException e) {e.printStackTrace();}
        // The shown number comes from the cached field read just above.
        tvProof = v.findViewById(R.id.tvProof);
        tvProof.setText(Integer.toString(proof));

        tvProofPlus = v.findViewById(R.id.tvProofPlus);
        // Every plus and minus view shares this dialog as its listener; onClick tells them apart
        // by view id.
        tvProofPlus.setOnClickListener(this);

        tvProofMinus = v.findViewById(R.id.tvProofMinus);
        tvProofMinus.setOnClickListener(this);

        // BU
        try {bu = c.getInt(c.getColumnIndex("bu"));}
        catch (NumberFormatException e) {e.printStackTrace();}
        tvBU = v.findViewById(R.id.tvBU);
        tvBU.setText(Integer.toString(bu));

        tvBUPlus = v.findViewById(R.id.tvBUPlus);
        tvBUPlus.setOnClickListener(this);

        tvBUMinus = v.findViewById(R.id.tvBUMinus);
        tvBUMinus.setOnClickListener(this);

        // UNC
        try {unc = c.getInt(c.getColumnIndex("unc"));}
        catch (NumberFormatException e) {e.printStackTrace();}
        tvUNC = v.findViewById(R.id.tvUNC);
        tvUNC.setText(Integer.toString(unc));

        tvUNCPlus = v.findViewById(R.id.tvUNCPlus);
        tvUNCPlus.setOnClickListener(this);

        tvUNCMinus = v.findViewById(R.id.tvUNCMinus);
        tvUNCMinus.setOnClickListener(this);

        // aUNC
        try {aunc = c.getInt(c.getColumnIndex("aunc"));}
        catch (NumberFormatException e) {e.printStackTrace();}
        tvaUNC = v.findViewById(R.id.tvaUNC);
        tvaUNC.setText(Integer.toString(aunc));

        tvaUNCPlus = v.findViewById(R.id.tvaUNCPlus);
        tvaUNCPlus.setOnClickListener(this);

        tvaUNCMinus = v.findViewById(R.id.tvaUNCMinus);
        tvaUNCMinus.setOnClickListener(this);

        // XF VF
        try {xfvf = c.getInt(c.getColumnIndex("xfvf"));}
        catch (NumberFormatException e) {e.printStackTrace();}
        tvXFVF = v.findViewById(R.id.tvXFVF);
        tvXFVF.setText(Integer.toString(xfvf));

        tvXFVFPlus = v.findViewById(R.id.tvXFVFPlus);
        tvXFVFPlus.setOnClickListener(this);

        tvXFVFMinus = v.findViewById(R.id.tvXFVFMinus);
        tvXFVFMinus.setOnClickListener(this);

        // FG
        try {fg = c.getInt(c.getColumnIndex("fg"));}
        catch (NumberFormatException e) {e.printStackTrace();}
        tvFG = v.findViewById(R.id.tvFG);
        tvFG.setText(Integer.toString(fg));

        tvFGPlus = v.findViewById(R.id.tvFGPlus);
        tvFGPlus.setOnClickListener(this);

        tvFGMinus = v.findViewById(R.id.tvFGMinus);
        tvFGMinus.setOnClickListener(this);

        // coin theme
        String strTheme= c.getString(c.getColumnIndex("theme"));
        strTheme = strTheme.toUpperCase();
        final TextView tvTheme = v.findViewById(R.id.tvTheme);
        tvTheme.setText(strTheme);

        // coin description
        String strDescription = c.getString(c.getColumnIndex("description"));
        final TextView tvDescription = v.findViewById(R.id.tvDescription);
        tvDescription.setGravity(Gravity.CENTER);
        tvDescription.setText(strDescription);

        // An empty description removes its whole frame from the layout rather than leaving a blank
        // block.
        if(strDescription.equalsIgnoreCase("")) {
            LinearLayout llMain = v.findViewById(R.id.llMain);
            llMain.removeView(v.findViewById(R.id.flDescription));
        }

        // coin size
        String strSize = c.getString(c.getColumnIndex("size"));
        TextView tvSize = v.findViewById(R.id.tvSize);
        // Only a non-empty size gets the unit appended; for example, "8.5" becomes "8.5 " followed
        // by the gram string.
        if(!strSize.equalsIgnoreCase("")) {
            strSize = strSize + " " + getResources().getString(R.string.gram);
            tvSize.setText(strSize);
        }
        else {
            tvSize.setText("");
        }

        // The starting width from the layout params is the full width that the flip math below
        // scales from.
        final int ivWidth =  ivImage.getLayoutParams().width;

        sbFlip = v.findViewById(R.id.sbFlip);

        // With no reverse image there is nothing to flip to, so the seek bar is taken out of the
        // layout.
        if(strImage2.equalsIgnoreCase("")) {
            RelativeLayout rlBig = v.findViewById(R.id.rlBig);
            rlBig.removeView(v.findViewById(R.id.sbFlip));
        }

        // flip the coin: shrink the obverse, then grow the reverse
        sbFlip.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sbFlip, int progress, boolean fromUser) {
                ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();

                // Below 50 the obverse narrows from full width toward zero; with a width of 300
                // and progress 25, 300 - 300*25/50 gives 150.
                if(progress < 50) {
                    ivImage.setImageResource(resID);
                    layoutParams.width = ivWidth - ivWidth *  progress / 50;
                    ivImage.setLayoutParams(layoutParams);
                }
                // From 50 up the reverse widens from zero back to full width; with a width of 300,
                // progress 50 gives 300*50/50 - 300 = 0 and progress 100 gives 300. The multiply
                // runs before the integer division, so widths move in whole units.
                if (progress >= 50) {
                    ivImage.setImageResource(resID2);
                    layoutParams.width = ivWidth * progress / 50 - ivWidth;
                    ivImage.setLayoutParams(layoutParams);
                }
            }
            public void onStartTrackingTouch(SeekBar sbFlip) {
            }
            public void onStopTrackingTouch(SeekBar sbFlip) {
            }
        });
        // The cursor is no longer needed once every column has been read; the counts live on in
        // fields and writes go through db.
        c.close();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the helper closes db, so count writes work only while the view exists.
        dbHelper.close();
    }

    public static void setContext(Context context){
        // Only the first context is kept; later calls are ignored.
        if(DialogCoin.context == null) {
            DialogCoin.context = context;
        }
    }

    // take change in collection in coins and record they in DB
    public void onClick(View v) {
        // A fresh ContentValues per click holds only the one changed column, so the update touches
        // nothing else in the row.
        ContentValues cv = new ContentValues();
        switch (v.getId()) {
            // change Proof
            case R.id.tvProofPlus:
                // Plus always adds one, writes the new value to every row the key matches, and
                // then refreshes the label.
                proof ++;
                cv.put("proof",proof);
                db.update("mytable", cv, "image like ?", new String[]{select});
                tvProof.setText(Integer.toString(proof));
                break;
            case R.id.tvProofMinus:
                // Minus acts only above zero, so a count never goes below 0 from here; at 0 the
                // click neither writes nor changes the label.
                if(proof > 0) {
                    proof--;
                    cv.put("proof",proof);
                    db.update("mytable", cv, "image like ?", new String[]{select});
                    tvProof.setText(Integer.toString(proof));
                }
                break;
            // change BU
            case R.id.tvBUPlus:
                bu ++;
                cv.put("bu",bu);
                db.update("mytable", cv, "image like ?", new String[]{select});
                tvBU.setText(Integer.toString(bu));
                break;
            case R.id.tvBUMinus:
                if(bu > 0) {
                    bu--;
                    cv.put("bu",bu);
                    db.update("mytable", cv, "image like ?", new String[]{select});
                    tvBU.setText(Integer.toString(bu));
                }
                break;
            // change UNC
            case R.id.tvUNCPlus:
                unc ++;
                cv.put("unc",unc);
                db.update("mytable", cv, "image like ?", new String[]{select});
                tvUNC.setText(Integer.toString(unc));
                break;
            case R.id.tvUNCMinus:
                if(unc > 0) {
                    unc--;
                    cv.put("unc",unc);
                    db.update("mytable", cv, "image like ?", new String[]{select});
                    tvUNC.setText(Integer.toString(unc));
                }
                break;
            // change aUNC
            case R.id.tvaUNCPlus:
                aunc ++;
                cv.put("aunc",aunc);
                db.update("mytable", cv, "image like ?", new String[]{select});
                tvaUNC.setText(Integer.toString(aunc));
                break;
            case R.id.tvaUNCMinus:
                if(aunc > 0) {
                    aunc--;
                    cv.put("aunc",aunc);
                    db.update("mytable", cv, "image like ?", new String[]{select});
                    tvaUNC.setText(Integer.toString(aunc));
                }
                break;
            //change XF VF
            case R.id.tvXFVFPlus:
                xfvf ++;
                cv.put("xfvf", xfvf);
                db.update("mytable", cv, "image like ?", new String[]{select});
                tvXFVF.setText(Integer.toString(xfvf));
                break;
            case R.id.tvXFVFMinus:
                if(xfvf > 0) {
                    xfvf--;
                    cv.put("xfvf", xfvf);
                    db.update("mytable", cv, "image like ?", new String[]{select});
                    tvXFVF.setText(Integer.toString(xfvf));
                }
                break;
            // change FG
            case R.id.tvFGPlus:
                fg ++;
                cv.put("fg", fg);
                db.update("mytable", cv, "image like ?", new String[]{select});
                tvFG.setText(Integer.toString(fg));
                break;
            case R.id.tvFGMinus:
                if(fg > 0) {
                    fg--;
                    cv.put("fg",fg);
                    db.update("mytable", cv, "image like ?", new String[]{select});
                    tvFG.setText(Integer.toString(fg));
                }
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Passing the dismissal on lets the activity react when the dialog closes; an activity
        // that doesn't implement the listener is not told.
        final Activity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener)activity).onDismiss(dialog);
    }
}
