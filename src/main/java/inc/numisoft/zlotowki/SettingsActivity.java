/*
 * Backs up and restores the app's SQLite database file and its journal by copying them between the
 * app's database directory and a folder on external storage. onCreate works out the database
 * directory, asks for storage write permission on Android 6+, opens the database and shows when
 * each copy was last modified. onClick sends the backup and restore buttons through copy, which
 * writes a temporary file and renames it. The journal is copied only after the main file succeeds.
 * Restore closes the helper before replacing the file and reopens it afterwards, and
 * updateBackupInfo refreshes the dates and the restore button after each action.
 */
package inc.numisoft.zlotowki;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class SettingsActivity extends Activity implements View.OnClickListener {
    /**
     * Request code that links the permission answer back to the request made in onCreate.
     */
    private static final int REQUEST_WRITE_STORAGE = 112 ;
    DBHelper    dbHelper;
    SQLiteDatabase db;

    TextView    bBackup, bRestore;
    TextView    tvCurrentDB, tvBackupDB;

    /**
     * Default only: onCreate overwrites this and CURRENT_DB/CURRENT_DBJ with the directory the
     * platform reports for "myDB", because these initializers already joined the default.
     */
    String      CURRENT_URL = Environment.getDataDirectory()
            +"/data/"+ "inc.numisoft.zlotowki" +"/databases/";
    String      CURRENT_DB = CURRENT_URL + "myDB";
    String      CURRENT_DBJ = CURRENT_URL + "myDB-journal";
    /**
     * The backup paths are never recomputed, so they always point under the external storage root.
     */
    String      BACKUP_URL = Environment.getExternalStorageDirectory()
            +"/Samplesoft/Zlotowki/";
    String      BACKUP_DB = BACKUP_URL + "myDB";
    String      BACKUP_DBJ = BACKUP_URL + "myDB-journal";

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                    }
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDatabasePath gives the directory the helper really uses, so the shown path and the
        // copy targets match the open database.
        CURRENT_URL = getDatabasePath("myDB").getParent() + "/";
        CURRENT_DB = CURRENT_URL + "myDB";
        CURRENT_DBJ = CURRENT_URL + "myDB-journal";
        // Must come before setContentView, since the platform rejects window feature requests once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.the_settings);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //This code is only needed for Android 6+
            boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED);
            // The request runs asynchronously; the screen is built either way and the answer
            // arrives in onRequestPermissionsResult.
            if (!hasPermission)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE );
        }

        // создаем объект для создания и управления версиями БД
        dbHelper       = new DBHelper(this);
        openDatabase();

        findViewById(R.id.flFlag).setOnClickListener(this);
        bBackup = findViewById(R.id.bBackup); 
        bBackup.setOnClickListener(this);
        bRestore = findViewById(R.id.bRestore); 
        bRestore.setOnClickListener(this);
        tvCurrentDB = findViewById(R.id.tvCurrentDB); 
        File currentDB = new File(CURRENT_DB);
        if(currentDB.exists()) {
                Date date = new Date(currentDB.lastModified());
                tvCurrentDB.setText(date.toString());   // лучше эту дату сохранить в myDB
        }
        ((TextView)findViewById(R.id.tvCurrentURL)).setText(CURRENT_URL); 
        ((TextView)findViewById(R.id.tvBackupURL)).setText(BACKUP_URL); 
        tvBackupDB = findViewById(R.id.tvBackupDB);

        // Sets both date labels and enables restore only if a backup file exists.
        updateBackupInfo();    }

    private void openDatabase() {
        db = dbHelper.getWritableDatabase();
        // With write-ahead logging off the database stays in rollback-journal mode, so its data
        // lives in myDB and myDB-journal, the two files this screen copies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            db.disableWriteAheadLogging();     // android 4.1+ недоступно в 4.0
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the connection opened in openDatabase.
        dbHelper.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flFlag:
                finish();
                break;
            case R.id.bBackup:
                {
                        // mkdirs creates the whole folder chain; its result is not checked, so a
                        // failure shows up later as a failed copy.
                        File file1 = new File(BACKUP_URL);
                        if( !file1.exists() )
                            file1.mkdirs();
                        // The journal is copied only after the main file succeeds; a missing
                        // journal shows "Source file not found" but keeps the main backup.
                        if (copy(CURRENT_DB, BACKUP_DB))
                            copy(CURRENT_DBJ, BACKUP_DBJ);

                        updateBackupInfo();
                }
                break;
            case R.id.bRestore:
                // Restore needs only the main backup file; updateBackupInfo also disables the
                // button when that file is missing.
                if( (new File(BACKUP_DB)).exists() ) {
                    dbHelper.close();   // no connection may stay open on the file that is replaced
                    if (copy( BACKUP_DB, CURRENT_DB ))
                        copy( BACKUP_DBJ, CURRENT_DBJ );
                    // Reopens whether or not the copy worked, so db is a live connection again.
                    openDatabase();
                    updateBackupInfo();
                } else
                    Toast.makeText(this, "No back-up DB to restore", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }//onClick

    /** Writes pathTo + ".tmp" and renames it to pathTo only when whole; says so and returns false on a failure. */
    private boolean copy( String pathFrom, String pathTo ) {
        File fileFrom = new File(pathFrom);
        File fileTo = new File(pathTo + ".tmp");
        // Shown on every call, so a backup or restore can show up to two of these.
        Toast.makeText(this, "copy to "+ pathTo, Toast.LENGTH_SHORT).show();
            if(!fileTo.exists() && fileFrom.exists()) { // только если целевого файла не существует - лучше разбить на 2 операции...
                try {
                    fileTo.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if( fileFrom.exists() ) {
                // The try-with-resources closes both streams on any exit; closing them first
                // inside the block puts the full content under the temporary name before the
                // rename, and closing these streams twice is allowed.
                try (InputStream   input = new FileInputStream(fileFrom);
                     OutputStream output = new FileOutputStream(fileTo)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of file; a 2,500-byte file is written as 1024 + 1024
                    // + 452 bytes.
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }
                    input.close();
                    output.close();
                    // renameTo reports failure by returning false rather than throwing, so a
                    // failed rename falls through to the cleanup below.
                    if (fileTo.renameTo(new File(pathTo)))
                        return true;
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Reached after any exception or failed rename; deletes the partial temporary file
                // and leaves pathTo as it was.
                fileTo.delete();
                Toast.makeText(this, "Copy to " + pathTo + " failed", Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, "Source file not found", Toast.LENGTH_SHORT).show();
            return false;
    }//copy

    /**
     * Reads file modification times, not anything stored in the database.
     */
    private void updateBackupInfo() {
        File backupDB = new File(BACKUP_DB);
        if( backupDB.exists() ) {
            bRestore.setEnabled(true);
            Date date = new Date(backupDB.lastModified());
            tvBackupDB.setText(date.toString());
        } else {
            tvBackupDB.setText( getString(R.string.not_detected) );
            bRestore.setEnabled(false);
        }
        File currentDB = new File(CURRENT_DB);
        if(currentDB.exists()) {
            Date date = new Date(currentDB.lastModified());
            tvCurrentDB.setText(date.toString());   // лучше эту дату сохранить в myDB
        }
    }
}
