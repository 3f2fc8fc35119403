/*
 * Redirects where named databases are stored. With no custom path it behaves like the wrapped
 * Context. Otherwise getDatabasePath places the file under customPath, and both
 * openOrCreateDatabase overloads open that file directly. setCustomPath has to run before the
 * first database is opened, as EventDbStorage's constructor does.
 */
package com.lenovo.lps.reaper.sdk.db.f;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SdCardContextWrapper extends ContextWrapper {
    private String customPath;

    public void setCustomPath(String cusPath) {
        this.customPath = cusPath;
    }

    public SdCardContextWrapper(Context base) {
        super(base);
    }

    @SuppressLint({"SdCardPath"})
    @Override
    public File getDatabasePath(String name) {
        // Stays null, and null is returned, when external storage is not mounted and the path lies
        // outside /data/data/, or when the database file cannot be created.
        File file = null;
        if (this.customPath == null) {
            return super.getDatabasePath(name);
        }
        // "mounted" is the value of Environment.MEDIA_MOUNTED; a /data/data/ path is still used
        // when external storage is absent.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            if (!this.customPath.startsWith("/data/data/")) {
                Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
                return file;
            }
        }
        File fileParent = new File(this.customPath);
        // callers (other apps' data files) pass the database file itself
        if (fileParent.isFile()) {
            return fileParent;
        }
        boolean isFileCreateSuccess = false;
        if (!fileParent.exists()) {
            // mkdir creates only the last directory level, so the parent of customPath must
            // already exist.
            fileParent.mkdir();
        }
        // The name is appended with no separator, so customPath must end with one:
        // "/data/data/app/db/" plus "x.db" gives "/data/data/app/db/x.db".
        File dataBaseFile = new File(this.customPath + name);
        if (!dataBaseFile.exists()) {
            try {
                isFileCreateSuccess = dataBaseFile.createNewFile();
            } catch (IOException e) {
                Log.e("SD卡管理：", "Create database file fail: " + dataBaseFile.getAbsolutePath(), e);
            }
        } else {
            isFileCreateSuccess = true;
        }
        if (isFileCreateSuccess) {
            file = dataBaseFile;
        }
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // With a custom path the mode argument is not used, and the file comes from
        // getDatabasePath.
        return this.customPath == null ? super.openOrCreateDatabase(name, mode, factory)
                : SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return this.customPath == null ? super.openOrCreateDatabase(name, mode, factory, errorHandler)
                : SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
