/*
 * Keeps GPS positions, events and tasks in a local SQLite database and offers synchronous insert,
 * select, update and delete methods, each paired with an Async wrapper. The wrapper runs the
 * method on a background thread through DatabaseAsyncTask, then reports success and result to a
 * DatabaseHandler on the main thread. Position and event rows work as queues: select returns the
 * row with the lowest id, and delete removes a row by that id. Task rows carry an isSync flag:
 * selectTask picks a row with isSync 0, updateTask(id, taskId) sets it to 1, and deleteTask
 * removes all rows with isSync 1. A version change drops every table and rebuilds the schema.
 */
package com.elmetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.elmetor.model.Event;
import com.elmetor.model.Position;
import com.elmetor.model.Task;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SQLiteOpenHelper creates or upgrades the file lazily, on the first getReadableDatabase or
 * getWritableDatabase call made by any method below.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * deletes all stored positions, events and tasks.
     */
    public static final int DATABASE_VERSION = 18;
    public static final String DATABASE_NAME = "ccr.db";
    /**
     * English symbols force a point as the decimal separator, whatever the device locale;
     * insertPosition uses this only for accuracy.
     */
    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Context context;

    /**
     * Nothing is opened here; the database file is opened on the first query.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id gives insertion order, which selectPosition relies on with ORDER BY
        // id to return the oldest row first.
        String createPositionTable = "CREATE TABLE position ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "deviceId TEXT,"
                + "time INTEGER,"
                + "latitude REAL,"
                + "longitude REAL,"
                + "altitude REAL,"
                + "speed REAL,"
                + "course REAL,"
                + "battery REAL,"
                + "accuracy REAL,"
                + "positionProvider TEXT"
                + ")";
        db.execSQL(createPositionTable);

        // CheckIsEventAlreadyInDBorNot treats a row as a duplicate when both eventId and time
        // match.
        String createEventTable = "CREATE TABLE event (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "eventId REAL," +
                "time INTEGER)";
        db.execSQL(createEventTable);

        // id is the local row key, and tid holds the separate id from Task.getId. The boolean
        // fields sts, isSync and frt are stored as integers that are read back with == 1.
        String createTaskTable = "CREATE TABLE task (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "tid INTEGER," +
                "stmp INTEGER," +
                "lat REAL," +
                "lng REAL," +
                "Name TEXT," +
                "per TEXT," +
                "Num TEXT," +
                "adrs TEXT," +
                "Email TEXT," +
                "SecNum TEXT," +
                "cid INTEGER," +
                "ccid INTEGER," +
                "descr TEXT, " +
                "cstmp INTEGER," +
                "sts INTEGER," +
                "isSync INTEGER," +
                "cmnt TEXT," +
                "frt INTEGER," +
                "amt REAL)";
        db.execSQL(createTaskTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Data is not migrated: every version step drops all three tables, and onCreate then
        // rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS position;");
        db.execSQL("DROP TABLE IF EXISTS event;");
        db.execSQL("DROP TABLE IF EXISTS task;");
        onCreate(db);
    }


    /**
     * insertOrThrow raises SQLException when the insert fails; inside insertEventAsync, that
     * becomes a false success flag for the handler.
     */
    public void insertEvent(Event event) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("eventId", event.getEventId());
        values.put("time", event.getTime());
        long insertedId = db.insertOrThrow("event", null, values);
        Log.d("values", values.toString());

    }

    /**
     * Both values are bound as text, and the method returns true when at least one row matches.
     * The cursor is closed on both paths.
     */
    public boolean CheckIsEventAlreadyInDBorNot(String eventId, String time) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM event where eventId=? and time=?", new String[]{eventId, time});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * The duplicate check runs on the caller's thread before any background work. When a matching
     * event already exists, no task is started and the handler is never called back.
     */
    public void insertEventAsync(final Event event, DatabaseHandler<Void> handler) {

        boolean flag = CheckIsEventAlreadyInDBorNot(String.valueOf(event.getEventId()), String.valueOf(event.getTime()));
        if (!flag) {
            new DatabaseAsyncTask<Void>(handler) {
                @Override
                protected Void executeMethod() {
                    insertEvent(event);
                    return null;
                }
            }.execute();
        }

    }

    /**
     * Reads the row with the lowest id, or returns null when the table is empty. deleteEvent takes
     * the id set here to remove that row afterwards.
     */
    public Event selectEvent() {
        SQLiteDatabase db = this.getReadableDatabase();
        Event event = new Event();
        Cursor cursor = db.rawQuery("SELECT * FROM event ORDER BY id LIMIT 1", null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                event.setId(cursor.getLong(cursor.getColumnIndex("id")));
                event.setEventId(cursor.getInt(cursor.getColumnIndex("eventId")));
                event.setTime(cursor.getLong(cursor.getColumnIndex("time")));

            } else {
                // Returning from inside try still runs the finally block, so the cursor is closed
                // on the empty path too.
                return null;
            }
        } finally {
            cursor.close();
        }
        return event;
    }

    public void selectEventAsync(DatabaseHandler<Event> handler) {

        new DatabaseAsyncTask<Event>(handler) {
            @Override
            protected Event executeMethod() {
                return selectEvent();
            }
        }.execute();
    }

    /**
     * Exactly one row must be removed. An id that no longer exists deletes 0 rows and throws
     * SQLException, which deleteEventAsync reports as failure.
     */
    public void deleteEvent(final long id) {

        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("event", "id = ?", new String[]{String.valueOf(id)});
        if (result != 1) {
            throw new SQLException();
        }
    }

    public void deleteEventAsync(final long id, DatabaseHandler<Void> handler) {

        new DatabaseAsyncTask<Void>(handler) {
            @Override
            protected Void executeMethod() {
                deleteEvent(id);
                return null;
            }
        }.execute();
    }

    /**
     * Unlike insertEventAsync, no duplicate check happens here, so the same position passed twice
     * is stored twice.
     */
    public void insertPosition(final Position position) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("deviceId", position.getDeviceId());
        values.put("time", position.getTime());
        values.put("latitude", position.getLatitude());
        values.put("longitude", position.getLongitude());
        values.put("altitude", position.getAltitude());
        values.put("speed", position.getSpeed());
        values.put("course", position.getCourse());
        values.put("battery", position.getBattery());
        // The accuracy is rounded to two decimals and passed as text with a decimal point in any
        // locale, so 12.3456 becomes "12.35". The REAL column type stores it as a number.
        values.put("accuracy", df.format(position.getAccuracy()));
        values.put("positionProvider", position.getpositionProvider());

        long insertedId = db.insertOrThrow("position", null, values);
        Log.d("values", values.toString());

    }

    /**
     * Any SQLException from insertOrThrow is caught by DatabaseAsyncTask and reported to the
     * handler as success false.
     */
    public void insertPositionAsync(final Position position, DatabaseHandler<Void> handler) {

        new DatabaseAsyncTask<Void>(handler) {
            @Override
            protected Void executeMethod() {
                insertPosition(position);
                return null;
            }
        }.execute();
    }

    /**
     * The oldest stored position, or null when the table is empty. Accuracy comes back as a double
     * from the REAL column, even though it was written as formatted text.
     */
    public Position selectPosition() {
        SQLiteDatabase db = this.getReadableDatabase();
        Position position = new Position();
        Cursor cursor = db.rawQuery("SELECT * FROM position ORDER BY id LIMIT 1", null);

        try {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                position.setId(cursor.getLong(cursor.getColumnIndex("id")));
                position.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
                position.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                position.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                position.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                position.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
                position.setSpeed(cursor.getDouble(cursor.getColumnIndex("speed")));
                position.setCourse(cursor.getDouble(cursor.getColumnIndex("course")));
                position.setBattery(cursor.getDouble(cursor.getColumnIndex("battery")));
                position.setAccuracy(cursor.getDouble(cursor.getColumnIndex("accuracy")));
                position.setpositionProvider(cursor.getString(cursor.getColumnIndex("positionProvider")));
            } else {
                // The finally block below still closes the cursor before null is returned.
                return null;
            }
        } finally {
            cursor.close();
        }
        return position;
    }

    public void selectPositionAsync(DatabaseHandler<Position> handler) {

        new DatabaseAsyncTask<Position>(handler) {
            @Override
            protected Position executeMethod() {
                return selectPosition();
            }
        }.execute();
    }

    /**
     * Throws unless exactly one row was deleted. For example, deleting id 7 twice succeeds the
     * first time and throws the second time.
     */
    public void deletePosition(long id) {

        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("position", "id = ?", new String[]{String.valueOf(id)});
        if (result != 1) {
            throw new SQLException();
        }
    }

    public void deletePositionAsync(final long id, DatabaseHandler<Void> handler) {

        new DatabaseAsyncTask<Void>(handler) {
            @Override
            protected Void executeMethod() {
                deletePosition(id);
                return null;
            }
        }.execute();
    }

    /**
     * Returns the new row id, or 0 when nothing was stored. That happens when the tid already
     * exists or when any exception was caught, which is only logged. Callers can tell failure
     * apart only by the 0.
     */
    public long insertTask(Task task) {
        long insertedId = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // Booleans become 0 or 1, matching the == 1 comparisons used when tasks are read back.
            int _sts;
            if (task.getStatus()) _sts = 1;
            else _sts = 0;

            int _isSync;
            if (task.getIsSync()) _isSync = 1;
            else _isSync = 0;

            int _frt;
            if (task.getFruitful()) _frt = 1;
            else _frt = 0;

            ContentValues values = new ContentValues();
            values.put("tid", task.getId());
            values.put("stmp", task.getAppointmentTime());
            values.put("lat", task.getLatitude());
            values.put("lng", task.getLongitude());
            values.put("Name", task.getCompanyName());
            values.put("per", task.getContactPerson());
            values.put("Num", task.getContactNumber());
            values.put("adrs", task.getAddress());
            values.put("Email", task.getEmailAddress());
            values.put("SecNum", task.getSecondaryContactNumber());
            values.put("cid", task.getClientId());
            values.put("ccid", task.getClientContactId());
            values.put("descr", task.getDescription());
            values.put("cstmp", task.getCompletedTime());
            values.put("sts", _sts);
            values.put("isSync", _isSync);
            values.put("cmnt", task.getComment());
            values.put("frt", _frt);
            values.put("amt", task.getAmount());
            // Only a positive id is checked against tid. An id of 0 or below is never treated as a
            // duplicate, so each such call adds a new row.
            if (task.getId() > 0) {
                boolean flag = CheckIsDataAlreadyInDBorNot("task", "tid", String.valueOf(task.getId()));
                if (!flag) {
                    insertedId = db.insertOrThrow("task", null, values);
                }
            } else {
                insertedId = db.insertOrThrow("task", null, values);
            }
            Log.d("values", values.toString());
        } catch (Exception e) {
            Log.d("values", e.toString());
        }


        return insertedId;
    }

    /**
     * Table and column names are concatenated into the SQL, and only the value is bound as a
     * parameter. Every call here passes constant names. Returns true when at least one row
     * matches.
     */
    public boolean CheckIsDataAlreadyInDBorNot(String TableName, String dbfield, String fieldValue) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TableName + " where " + dbfield + "=?", new String[]{fieldValue});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * For a positive id that already exists as a tid, no task starts and the handler is never
     * called. Otherwise, insertTask repeats the check in the background before inserting.
     */
    public void insertTaskAsync(final Task task, DatabaseHandler<Void> handler) {

       if(task.getId()>0){
           boolean flag = CheckIsDataAlreadyInDBorNot("task", "tid", String.valueOf(task.getId()));
           if(!flag) {

               new DatabaseAsyncTask<Void>(handler) {
                   @Override
                   protected Void executeMethod() {
                       // insertTask returns 0 when nothing was stored; the handler hears failure.
                       if (insertTask(task) == 0) {
                           throw new SQLException();
                       }
                       return null;
                   }
               }.execute();
           }
       } else {
           new DatabaseAsyncTask<Void>(handler) {
               @Override
               protected Void executeMethod() {
                   if (insertTask(task) == 0) {
                       throw new SQLException();
                   }
                   return null;
               }
           }.execute();
       }

    }

    /**
     * Returns all task rows in local id order. An empty table gives null rather than an empty
     * list, so callers must check for null.
     */
    public List<Task> selectAllTask() {
        List<Task> objTaskList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM task ORDER BY id", null);
        try {

            // moveToFirst and then moveToNext until isAfterLast visit each row exactly once.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Task objTask = new Task();
                    objTask.setDatabaseId(cursor.getInt(cursor.getColumnIndex("id")));
                    objTask.setId(cursor.getInt(cursor.getColumnIndex("tid")));
                    objTask.setAppointmentTime(cursor.getInt(cursor.getColumnIndex("stmp")));
                    objTask.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                    objTask.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
                    objTask.setCompanyName(cursor.getString(cursor.getColumnIndex("Name")));
                    objTask.setContactPerson(cursor.getString(cursor.getColumnIndex("per")));
                    objTask.setContactNumber(cursor.getString(cursor.getColumnIndex("Num")));
                    objTask.setAddress(cursor.getString(cursor.getColumnIndex("adrs")));
                    objTask.setEmailAddress(cursor.getString(cursor.getColumnIndex("Email")));
                    objTask.setSecondaryContactNumber(cursor.getString(cursor.getColumnIndex("SecNum")));
                    objTask.setClientId(cursor.getInt(cursor.getColumnIndex("cid")));
                    objTask.setClientContactId(cursor.getInt(cursor.getColumnIndex("ccid")));
                    objTask.setDescription(cursor.getString(cursor.getColumnIndex("descr")));
                    objTask.setCompletedTime(cursor.getInt(cursor.getColumnIndex("cstmp")));
                    objTask.setStatus(cursor.getInt(cursor.getColumnIndex("sts")) == 1);
                    objTask.setIsSync(cursor.getInt(cursor.getColumnIndex("isSync")) == 1);
                    objTask.setComment(cursor.getString(cursor.getColumnIndex("cmnt")));
                    objTask.setFruitful(cursor.getInt(cursor.getColumnIndex("frt")) == 1);
                    objTask.setAmount(cursor.getDouble(cursor.getColumnIndex("amt")));
                    objTaskList.add(objTask);
                    cursor.moveToNext();
                }
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return objTaskList;
    }

    public void selectAllTaskAsync(DatabaseHandler<List<Task>> handler) {

        new DatabaseAsyncTask<List<Task>>(handler) {
            @Override
            protected List<Task> executeMethod() {
                return selectAllTask();
            }
        }.execute();
    }

    /**
     * Returns one row with isSync 0, or null when every task is synced. No ORDER BY is given, so
     * which unsynced row comes back is left to SQLite.
     */
    public Task selectTask() {
        SQLiteDatabase db = this.getReadableDatabase();
        Task objTask = new Task();
        Cursor cursor = db.rawQuery("SELECT * FROM task where isSync=0 LIMIT 1", null);
        try {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                objTask.setDatabaseId(cursor.getInt(cursor.getColumnIndex("id")));
                objTask.setId(cursor.getInt(cursor.getColumnIndex("tid")));
                objTask.setAppointmentTime(cursor.getInt(cursor.getColumnIndex("stmp")));
                objTask.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                objTask.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
                objTask.setCompanyName(cursor.getString(cursor.getColumnIndex("Name")));
                objTask.setContactPerson(cursor.getString(cursor.getColumnIndex("per")));
                objTask.setContactNumber(cursor.getString(cursor.getColumnIndex("Num")));
                objTask.setAddress(cursor.getString(cursor.getColumnIndex("adrs")));
                objTask.setEmailAddress(cursor.getString(cursor.getColumnIndex("Email")));
                objTask.setSecondaryContactNumber(cursor.getString(cursor.getColumnIndex("SecNum")));
                objTask.setClientId(cursor.getInt(cursor.getColumnIndex("cid")));
                objTask.setClientContactId(cursor.getInt(cursor.getColumnIndex("ccid")));
                objTask.setDescription(cursor.getString(cursor.getColumnIndex("descr")));
                objTask.setCompletedTime(cursor.getInt(cursor.getColumnIndex("cstmp")));
                objTask.setStatus(cursor.getInt(cursor.getColumnIndex("sts")) == 1);
                objTask.setIsSync(cursor.getInt(cursor.getColumnIndex("isSync")) == 1);
                objTask.setComment(cursor.getString(cursor.getColumnIndex("cmnt")));
                objTask.setFruitful(cursor.getInt(cursor.getColumnIndex("frt")) == 1);
                objTask.setAmount(cursor.getDouble(cursor.getColumnIndex("amt")));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return objTask;
    }

    public void selectTaskAsync(DatabaseHandler<Task> handler) {

        new DatabaseAsyncTask<Task>(handler) {
            @Override
            protected Task executeMethod() {
                return selectTask();
            }
        }.execute();
    }

    /**
     * A positive tid selects by tid; otherwise the local id is used. For example, (0, 12) queries
     * id=12. Both values are ints, so concatenating them into the query needs no quoting.
     */
    public Task selectTaskById(int tid, int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Task objTask = new Task();
        String query = "";
        if (tid > 0) {
            query = "SELECT * FROM task where tid=" + tid + " LIMIT 1";
        } else {
            query = "SELECT * FROM task where id=" + id + " LIMIT 1";
        }
        Cursor cursor = db.rawQuery(query, null);
        try {

            // Only location, contact, address and description fields are copied. Ids, times,
            // status, flags and amount keep the defaults of new Task().
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                objTask.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
                objTask.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
                objTask.setCompanyName(cursor.getString(cursor.getColumnIndex("Name")));
                objTask.setContactPerson(cursor.getString(cursor.getColumnIndex("per")));
                objTask.setContactNumber(cursor.getString(cursor.getColumnIndex("Num")));
                objTask.setAddress(cursor.getString(cursor.getColumnIndex("adrs")));
                objTask.setEmailAddress(cursor.getString(cursor.getColumnIndex("Email")));
                objTask.setSecondaryContactNumber(cursor.getString(cursor.getColumnIndex("SecNum")));
                objTask.setDescription(cursor.getString(cursor.getColumnIndex("descr")));

            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return objTask;
    }

    /**
     * Removes every synced row. With none, it throws before deleting anything, so the handler sees
     * failure.
     */
    public void deleteTask() {

        // The existence check and the delete are separate statements. The delete count is checked
        // again, so a run that removes nothing still throws.
        SQLiteDatabase db = this.getWritableDatabase();
        boolean flag= CheckIsDataAlreadyInDBorNot("task", "isSync",String.valueOf(1));
        if(flag) {
            int result = db.delete("task", "isSync = ?", new String[]{String.valueOf(1)});
            if (result < 1) {
                throw new SQLException();
            }
        }  else {
            throw new SQLException();
        }
    }

    /**
     * When no synced tasks exist, deleteTask throws, and the handler gets success false.
     */
    public void deleteSyncTaskAsync(DatabaseHandler<Void> handler) {

        new DatabaseAsyncTask<Void>(handler) {
            @Override
            protected Void executeMethod() {
                deleteTask();
                return null;
            }
        }.execute();
    }

    /**
     * Marks the row with local id as synced and stores the given id in tid. Afterwards, insertTask
     * with that same id finds the tid and skips the insert. For example, updateTask(3, 501)
     * followed by inserting a task with id 501 stores nothing.
     */
    public void updateTask(long id, int taskId) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isSync", 1);
        values.put("tid", taskId);
        int result = db.update("task", values, "id = ?", new String[]{String.valueOf(id)});
        // Throws when the local id matches no row, so the async caller sees failure.
        if (result != 1) {
            throw new SQLException();
        }
    }

    public void updateTaskAsync(final long id, final int taskId, DatabaseHandler<Void> handler) {

        new DatabaseAsyncTask<Void>(handler) {
            @Override
            protected Void executeMethod() {
                updateTask(id, taskId);
                return null;
            }
        }.execute();
    }

    /**
     * Matches by tid when getId is positive, otherwise by the local database id. isSync is reset
     * to 0, so selectTask can return this row again.
     */
    public void updateTask(Task objTask) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cstmp", objTask.getCompletedTime());
        values.put("sts", objTask.getStatus());
        values.put("isSync", 0);
        values.put("cmnt", objTask.getComment());
        values.put("frt", objTask.getFruitful());
        values.put("amt", objTask.getAmount());
        int result = 0;
        if (objTask.getId() > 0) {
            result = db.update("task", values, "tid = ?", new String[]{String.valueOf(objTask.getId())});
        } else {
            result = db.update("task", values, "id = ?", new String[]{String.valueOf(objTask.getDatabaseId())});
        }

        // Exactly one row must change; zero or several matches throw SQLException.
        if (result != 1) {
            throw new SQLException();
        }
    }

    public void updateTaskAsync(final Task objTask, DatabaseHandler<Void> handler) {

        new DatabaseAsyncTask<Void>(handler) {
            @Override
            protected Void executeMethod() {
                updateTask(objTask);
                return null;
            }
        }.execute();
    }

    /**
     * executeMethod runs on the AsyncTask background thread, and any RuntimeException it throws is
     * kept rather than crashing. SQLException is a RuntimeException, so it is kept too.
     * onPostExecute then runs on the main thread and passes the outcome to the handler.
     */
    private static abstract class DatabaseAsyncTask<T> extends AsyncTask<Void, Void, T> {

        private DatabaseHandler<T> handler;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these two in that
         * order.
         */
        private RuntimeException error;

        public DatabaseAsyncTask(DatabaseHandler<T> handler) {
            this.handler = handler;
        }

        protected abstract T executeMethod();

        @Override
        protected T doInBackground(Void... params) {
            T result = null;
            try {
                result = executeMethod();
            } catch (RuntimeException error) {
                this.error = error;
            }
            return result;
        }

        @Override
        protected void onPostExecute(T result) {
            // success is true only when no exception was stored. It can be true with a null
            // result, as when selectEvent finds an empty table. The handler must not be null.
            handler.onComplete(error == null, result);
        }

    }

    /**
     * Receives the outcome of an Async method on the main thread. result is null for Void
     * operations and for failures.
     */
    public interface DatabaseHandler<T> {
        void onComplete(boolean success, T result);
    }

}
