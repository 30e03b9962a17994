/*
 * Helpers the tests share. fresh() resets the static settings and database state, runs AsyncTasks
 * inline and sets the install time; idle() drains the main looper. The view helpers collect the
 * texts of visible TextViews and of each list row, and addTraffic writes traffic rows through
 * DbHelper. UidTrafficStats shadows TrafficStats with per-uid counters from a static map. Store
 * and its subclasses are in-memory ContentProviders standing for the call log, SMS and contacts,
 * filled through the insert helpers at the end.
 */
package mobi.almenex.datausagecalltime.tool;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DatabaseManager;
import mobi.almenex.datausagecalltime.tool.AppContent.db.DbHelper;
import mobi.almenex.datausagecalltime.tool.AppContent.db.Traffic;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a fresh app state, the device's stores, and view lookups. */
public final class TestSupport {

    /**
     * One day in milliseconds, 86,400,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    private TestSupport() {
    }

    /**
     * ConfigProperties and DatabaseManager keep static state across tests; this drops it, runs
     * AsyncTasks on the calling thread and makes the app installed days ago.
     */
    static Application fresh(int installedDaysAgo) throws Exception {
        // Nulling these statics makes the init call below and the next DbHelper use start over
        // instead of reusing the previous test's objects.
        setStatic(ConfigProperties.class, "prefs", null);
        setStatic(DatabaseManager.class, "instance", null);
        // AsyncTask background work now runs on the calling thread as soon as it is executed;
        // tests that need another order override the executor again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // The mutable PackageInfo the package manager hands out, so a changed install time is what
        // the app reads. fresh(3) gives now minus 259,200,000 ms.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = System.currentTimeMillis() - installedDaysAgo * DAY;
        ConfigProperties.init(app);
        return app;
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long addTraffic(String type, long datetime, long rx, long tx) {
        Traffic t = new Traffic();
        t.setType(type);
        t.setDatetime(datetime);
        // Every row gets a fixed duration of 1000 ms.
        t.setDuration(1000);
        t.setRx(rx);
        t.setTx(tx);
        return new DbHelper(RuntimeEnvironment.getApplication()).addNote(t);
    }

    /** The text of every visible TextView under root, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A view that is invisible or gone adds nothing, and neither do any of its children.
        if (root.getVisibility() != View.VISIBLE)
            return out;
        if (root instanceof TextView)
            out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    /** The texts of each row of a list, as its adapter draws them. */
    static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The device's per-uid counters, which Robolectric's own shadow does not keep. */
    @Implements(TrafficStats.class)
    public static class UidTrafficStats extends ShadowTrafficStats {
        /**
         * Static and shared across tests; tests that use it clear it first. Each value holds rx at
         * index 0 and tx at index 1.
         */
        static final Map<Integer, long[]> UIDS = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // -1 is TrafficStats.UNSUPPORTED, returned for a uid with no entry.
            return UIDS.containsKey(uid) ? UIDS.get(uid)[0] : -1;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return UIDS.containsKey(uid) ? UIDS.get(uid)[1] : -1;
        }
    }

    /** A device store (call log, SMS, contacts) kept in one SQL table. */
    public abstract static class Store extends ContentProvider {
        SQLiteDatabase db;

        abstract String columns();

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database that lasts as long as this provider.
            db = SQLiteDatabase.create(null);
            // Every store uses one table named t with an _id key and the subclass's columns.
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, " + columns() + ")");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The Uri is ignored; the whole table is queried with the caller's projection,
            // selection and order.
            return db.query("t", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the Uri passed in rather than one for the new row.
            db.insert("t", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static class CallLog extends Store {
        String columns() {
            return "number TEXT, date INTEGER, type INTEGER, duration INTEGER";
        }
    }

    public static class Sms extends Store {
        String columns() {
            return "address TEXT, date INTEGER, type INTEGER, body TEXT";
        }
    }

    /** Answers phone lookups by number; contacts have no photo. */
    public static class Contacts extends Store {
        String columns() {
            return "number TEXT, display_name TEXT";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only phone lookup paths are answered; the last path segment is matched exactly
            // against the stored number.
            if (!uri.getPath().startsWith("/phone_lookup/"))
                return null;
            return db.query("t", projection, "number = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
    }

    static Store store(Class<? extends Store> kind, String authority) {
        // Creates the provider, runs its onCreate and registers it under the authority, so the
        // app's resolver queries reach it.
        return Robolectric.setupContentProvider(kind, authority);
    }

    static void call(Store log, String number, long date, int type, int seconds) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", date);
        v.put("type", type);
        v.put("duration", seconds);
        // Inserts straight into the provider, not through a ContentResolver.
        log.insert(null, v);
    }

    static void sms(Store sms, String address, long date, int type, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date);
        v.put("type", type);
        v.put("body", body);
        sms.insert(null, v);
    }

    static void contact(Store contacts, String number, String name) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("display_name", name);
        contacts.insert(null, v);
    }
}
