/*
 * ORMLite open helper for the SDK's SQLite file, with one table for SignalActivationRule and one
 * for SignalLocation. Callers get the shared instance through get() and must call release() once
 * for each get() that returned a helper, since OpenHelperManager counts references. A schema
 * version change drops both tables and creates them again.
 */
package com.aldavio.sdk.core.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalLocation;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The SDK's database (ORMLite): activation rules and geofence locations. get() takes a
 * reference to the shared helper, release() gives it back.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "aldavio_sdk.db";
	/**
	 * Raising this makes onUpgrade run, which empties both tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** The shared helper, or null when the SDK has not been started. */
	public static DatabaseHelper get() {
		Context context = SignalInternal.getInternal().getContext();
		// Returns null until SignalInternal.start has stored a context.
		return context == null ? null : OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	public static void release() {
		OpenHelperManager.releaseHelper();
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, SignalActivationRule.class);
			TableUtils.createTable(connectionSource, SignalLocation.class);
		} catch (SQLException e) {
			// Wrapped so that a failed table creation surfaces as an unchecked error when the
			// database is opened.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors for a table that does not exist. Rows stored in either
			// table are lost on any version change.
			TableUtils.dropTable(connectionSource, SignalActivationRule.class, true);
			TableUtils.dropTable(connectionSource, SignalLocation.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Creates both tables again, empty, with the current schema.
		onCreate(database, connectionSource);
	}

	public Dao<SignalActivationRule, Integer> getActivationRuleDao() throws SQLException {
		return getDao(SignalActivationRule.class);
	}

	public Dao<SignalLocation, Integer> getLocationDao() throws SQLException {
		return getDao(SignalLocation.class);
	}
}
