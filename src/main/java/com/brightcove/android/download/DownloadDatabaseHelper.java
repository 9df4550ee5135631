/*
 * ORMLite open helper for the download_request table backed by DownloadRequest. The database is
 * named after the last segment of the app's package name. A version change drops the table and
 * recreates it, so stored requests do not survive an upgrade. The DAO is created lazily, reused,
 * and cleared on close.
 */
package com.brightcove.android.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brightcove.android.R;
import com.brightcove.android.util.StringUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DownloadDatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Raising this number triggers onUpgrade on existing installs, which deletes every stored
	 * download request.
	 */
	private static final int DATABASE_VERSION = 11;
	private RuntimeExceptionDao<DownloadRequest, String> downloadRuntimeDao = null;

	public DownloadDatabaseHelper(Context context) {
		super(context, StringUtil.getLastPartOfPackageName(context.getPackageName()), null, 
				DATABASE_VERSION, R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(DownloadDatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, DownloadRequest.class);
		}
		catch (SQLException e) {
			Log.e(DownloadDatabaseHelper.class.getName(), "Can't create database", e);
			// Checked SQL failures are wrapped because these open-helper callbacks cannot throw
			// checked exceptions.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DownloadDatabaseHelper.class.getName(), "onUpgrade");
			// The true argument ignores errors, so a missing table does not stop the recreate that
			// follows.
			TableUtils.dropTable(connectionSource, DownloadRequest.class, true);
			onCreate(db, connectionSource);
		}
		catch (SQLException e) {
			Log.e(DownloadDatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	public RuntimeExceptionDao<DownloadRequest, String> getDownloadDao() {
		if (downloadRuntimeDao == null) {
			// The DAO is built once and reused by later calls until close.
			downloadRuntimeDao = getRuntimeExceptionDao(DownloadRequest.class);
		}
		return downloadRuntimeDao;
	}

	@Override
	public void close() {
		super.close();
		// Clearing the DAO makes the first getDownloadDao after close fetch a new one instead of
		// returning a DAO tied to the closed helper.
		downloadRuntimeDao = null;
	}
}
