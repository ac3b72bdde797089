/*
 * Copies an app database file from the app's private databases folder to the app-specific external
 * files directory. The copy is named after a caller-given path, lowercased, followed by the
 * package's version name and code. The single method reads the version from the package manager,
 * falls back to defaults when that lookup fails, replaces any earlier copy and copies the bytes
 * through file channels. Errors are printed and logged, never thrown to the caller.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class CopySQLiteContent {
    private static final String TAG = CopySQLiteContent.class.getSimpleName();

    /**
     * Supplies the package name, the package manager and the external files directory.
     */
    private Context mContext;

    public CopySQLiteContent(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies the database file to the app's external files directory as
     * [file name]_[version_name]_v[version_code].db.
     */
    public void readDatabaseContent(String copyFilePath, String dbFileName, boolean append) {
        File sd = mContext.getExternalFilesDir(null);
        File data = Environment.getDataDirectory();

        // Defaults kept when the package lookup fails, so copyFilePath "Backup" gives
        // "backup_def_v-1.db".
        String versionName = "def";
        int versionCode = -1;
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Resolved against Environment.getDataDirectory(), so the source becomes
        // /data/data/<package>/databases/<dbFileName>.
        String currentDBPath = File.separator + "data" + File.separator + mContext.getPackageName() + File.separator + "databases"
                + File.separator + dbFileName;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss.SSS", Locale.getDefault());
        // Example: copyFilePath "MyDB", version name "2.1" and code 5 give "mydb_2.1_v5.db" inside
        // the external files directory.
        String backupDBPath = copyFilePath.toLowerCase(Locale.getDefault()) + "_" + versionName + "_v" + versionCode + ".db";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);

        // An earlier copy with the same name is deleted, so the output file is created anew.
        if (backupDB.exists()) {
            backupDB.delete();
        }

        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(currentDB).getChannel();
            dst = new FileOutputStream(backupDB, append).getChannel();

            // Copies the source's full size, starting at position 0 of the destination, in one
            // call.
            dst.transferFrom(src, 0, src.size());
            // Closed here on success; the finally block closes again quietly, which is harmless
            // for closed channels and skips the null left when opening failed.
            src.close();
            dst.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ :IOException " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "EXCEPTION------ : " + e.getMessage());

        } finally {
            IOUtils.closeQuietly(src);
            IOUtils.closeQuietly(dst);
        }
    }
}
