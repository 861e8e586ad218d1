/*
 * SQLite store with two tables. The user table keeps API logins tagged with the server mode from
 * AppUtils.getServerMode. The customer table keeps a session's username, password and token.
 * Methods that open the database are synchronized and close it before returning, so their calls on
 * one instance never overlap. storeUser and findUser work per server mode and read the newest row
 * for the current mode. saveCustomer and getSession treat the first customer row as the session
 * and insert, keep or update it. onCreate builds schema version 3 directly, and onUpgrade brings
 * older databases up to it.
 */
package app.checkout;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.valmetix.domain.check.AppUtils;

public class LocalStore extends SQLiteOpenHelper {
    private Context context;

    public LocalStore(Context context) {
        // The database file is named api_user at schema version 3. Raising this number makes
        // Android call onUpgrade on existing installs.
        super(context, "api_user", null, 3);
        this.context = context;
    }

    public synchronized long storeUser(String user, String password) {
        ApiUser savedUser = this.findUser();

        // If the newest login for this server mode has the same user name, its id is returned and
        // the password is not rewritten. Otherwise a new row is inserted, and findUser will then
        // return it as the newest.
        if (savedUser instanceof ApiUser && savedUser.getUser().equals(user)) {
            return savedUser.getId();
        }

        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("user", user);
        values.put("password", password);
        values.put("system", AppUtils.getServerMode(this.context));

        // insert returns the new row id, or -1 if the insert fails.
        long id = database.insert("user", null, values);
        database.close();

        return id;
    }

    public synchronized long saveCustomer(String username, String password, String token) {
        // Empty credentials, or credentials over 255 characters, get -1, matching the VARCHAR(255)
        // columns. A null token is accepted because that column allows NULL.
        if (username == null || username.length() == 0 || username.length() > 255 || password == null || password.length() == 0 || password.length() > 255) {
            return -1;
        }

        if (token != null && token.length() > 255) {
            return -1;
        }

        Session customer = this.getSession();
        long id;

        if (customer == null) {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("token", token);

            id = database.insert("customer", null, values);
            database.close();
        }
        else if (customer.getUsername().equals(username) && customer.getPassword().equals(password)
                && (customer.getToken() == null ? token == null : customer.getToken().equals(token))) {
            // Identical username, password and token leave the row untouched, with a null token
            // counting as equal to null.
            id = customer.getId();
        }
        else {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("token", token);

            // Changed values overwrite the existing row in place and keep its id, so saving never
            // adds a second row once one exists.
            database.update("customer", values, "id=?", new String[]{Long.toString(customer.getId())});
            database.close();

            id = customer.getId();
        }

        return id;
    }

    public long saveSession(Session session) {
        // Returns the session row id, or -1 when the session's fields fail saveCustomer's checks.
        return this.saveCustomer(session.getUsername(), session.getPassword(), session.getToken());
    }

    public synchronized ApiUser findUser() {
        SQLiteDatabase database = getWritableDatabase();
        // Limits the query to the newest row for the current server mode.
        Cursor cursor = database.query("user", null, "system=?", new String[]{AppUtils.getServerMode(this.context)}, null, null, "id DESC", "1");
        ApiUser user = this.readUser(cursor);

        cursor.close();
        database.close();

        return user;
    }

    protected ApiUser readUser(Cursor cursor) {
        ApiUser returnUser = null;

        // With no row the result stays null, which storeUser uses to detect that no login is
        // saved.
        if (cursor.moveToFirst()) {
            returnUser = new ApiUser();

            returnUser.setId(cursor.getLong(cursor.getColumnIndex("id")));
            returnUser.setUser(cursor.getString(cursor.getColumnIndex("user")));
            returnUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        }

        return returnUser;
    }

    public synchronized Session getSession() {
        SQLiteDatabase database = getWritableDatabase();
        // Without a filter or ordering, the limit of 1 takes whichever row SQLite returns first as
        // the session.
        Cursor cursor = database.query("customer", null, null, null, null, null, null, "1");
        Session customer = this.readSession(cursor);

        cursor.close();
        database.close();

        return customer;
    }

    protected Session readSession(Cursor cursor) {
        Session returnCustomer = null;

        if (cursor.moveToFirst()) {
            returnCustomer = new Session();

            returnCustomer.setId(cursor.getLong(cursor.getColumnIndex("id")));
            returnCustomer.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            returnCustomer.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            returnCustomer.setToken(cursor.getString(cursor.getColumnIndex("token")));
        }

        return returnCustomer;
    }

    public synchronized long clearSessions() {
        SQLiteDatabase database = getWritableDatabase();
        // The where clause 1 is always true, so every customer row is deleted and their count is
        // returned.
        long numberOfRemovedRows = database.delete("customer", "1", null);

        database.close();

        return numberOfRemovedRows;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get both tables here, so onUpgrade must reach the same schema step by
        // step.
        db.execSQL(
            "CREATE TABLE user (" +
                "id INTEGER PRIMARY KEY," +
                "user VARCHAR(50) NOT NULL," +
                "password VARCHAR(50) NOT NULL," +
                "system VARCHAR(50) NOT NULL" +
            ");"
        );

        db.execSQL(
            "CREATE TABLE customer (" +
                "id INTEGER PRIMARY KEY," +
                "username VARCHAR(255) NOT NULL," +
                "password VARCHAR(255) NOT NULL," +
                "token VARCHAR(255) NULL" +
            ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;

        // version is advanced after each step, so an upgrade from 1 runs both steps in turn:
        // adding and filling the system column, then creating customer. Starting from 2 runs only
        // the second step.
        if (oldVersion == 1 && newVersion > oldVersion) {
            db.execSQL(
                String.format("ALTER TABLE %1$s ADD COLUMN %2$s VARCHAR(50);",
                        new Object[]{"user", "system"}));
            // Rows saved before the column existed belong to the current server mode.
            db.execSQL("UPDATE user SET system=?", new Object[]{AppUtils.getServerMode(this.context)});

            version = 2;
        }

        if (version == 2 && newVersion > oldVersion) {
            db.execSQL(
                "CREATE TABLE customer (" +
                    "id INTEGER PRIMARY KEY," +
                    "username VARCHAR(255) NOT NULL," +
                    "password VARCHAR(255) NOT NULL," +
                    "token VARCHAR(255) NULL" +
                ");"
            );
        }
    }
}
