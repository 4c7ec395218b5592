/*
 * Stores contact user names in a single-column SQLite table and reads them back as User objects
 * keyed by name. Each User gets its index letter from setUsername as it is loaded.
 */
package com.kevin.health.pedometer.ImTalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kevin.health.pedometer.ImTalk.po.User;

import java.util.HashMap;
import java.util.Map;

/** The contacts, by user name, in SQLite. */
public class UserDao extends SQLiteOpenHelper {

	public UserDao(Context context) {
		// The application context is used so the helper does not hold on to a screen.
		super(context.getApplicationContext(), "im_contacts.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table contacts(username text primary key)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		Cursor c = getReadableDatabase().query("contacts", new String[] { "username" }, null, null, null, null, null);
		while (c.moveToNext()) {
			User user = new User();
			user.setUsername(c.getString(0));
			users.put(user.getUsername(), user);
		}
		c.close();
		return users;
	}

	public void saveContact(User user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		// On conflict the row is replaced, so saving a name already present rewrites its row
		// instead of failing on the primary key.
		getWritableDatabase().insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
