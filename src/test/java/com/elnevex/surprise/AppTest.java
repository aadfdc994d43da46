package com.elnevex.surprise;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.elnevex.surprise.Main.Activity.Overview.IPlayedCommandListener;
import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.Activity.Purchase.PurchaseActivity;
import com.elnevex.surprise.Main.Activity.RankAndProfile.IRankChangeListener;
import com.elnevex.surprise.Main.Activity.RankAndProfile.RankAndProfileActivity;
import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: the replacement backend runs once on a free loopback port, and the
 * surprise.server setting points the app at it (unless the setting already names a backend). The app's statics are cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer backend;
    private static final AtomicInteger accounts = new AtomicInteger();

    @Before
    public void pointAppAtBackend() throws java.io.IOException {
        if (backend == null && System.getProperty("surprise.server") == null) {
            backend = BackendServer.start(0);
            System.setProperty("surprise.server", backend.url());
        }
        AshHttpUrlConnection.ashURL = System.getProperty("surprise.server");
        GlobalObjects.user = null;
        GlobalObjects.alContactList = null;
        GlobalObjects.alGroupList = null;
        MainActivity.isRunning = false;
        noListeners();
    }

    /** Empties the single listener slots, which a screen that is never destroyed keeps. */
    protected static void noListeners() {
        IPlayedCommandListener.PlayedCommandDispatcher.add(null);
        IRankChangeListener.RankChangeDispatcher.add((MainActivity) null);
        IRankChangeListener.RankChangeDispatcher.add((RankAndProfileActivity) null);
        IRankChangeListener.RankChangeDispatcher.add((PurchaseActivity) null);
    }

    /** No task of this test reaches into the next one. */
    @After
    public void finishAppTasks() {
        finishTasks();
    }

    /** Points the app at a loopback port where nothing listens, as when its server can't be reached. */
    protected static void unreachable() throws java.io.IOException {
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        AshHttpUrlConnection.ashURL = "http://127.0.0.1:" + closed.getLocalPort();
    }

    /** A new e-mail address for each account that a test makes. */
    protected static String newEmail(String name) {
        return name + accounts.incrementAndGet() + "@example.com";
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a new account through the app's own login task (type 0, then the chained token
     * log-in) and returns the user that the app stored. The last account made is the signed-in one.
     */
    protected static User signUp(String nickname) {
        GlobalObjects.user = null;
        AshAsyncTask.doLoginTask(context(), new View(context()), 0, newEmail(nickname), "Secret123", nickname);
        waitFor(() -> GlobalObjects.user != null && GlobalObjects.user.getAccessToken() != null);
        finishTasks(); // the registration's reply starts the token log-in,
        finishTasks(); // which saves the user again
        return GlobalObjects.user;
    }

    /** Makes the given account the signed-in one, as a stored login leaves it. */
    protected static void actAs(User user) {
        user.saveLocalUser(context());
        GlobalObjects.setUser(user);
        GlobalObjects.alContactList = null;
        GlobalObjects.alGroupList = null;
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks work on real threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits as waitFor does, letting the app's delayed steps (Handler.postDelayed) come due meanwhile. */
    protected static void until(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * A field of the backend's account with this e-mail (e.g. "created", "verified", "confirmCode"),
     * read by reflection since the backend keeps its Store to itself; with a value, it is set first.
     * Null when the backend has no such account.
     */
    protected static Object backendAccount(String email, String field, Object... value) throws ReflectiveOperationException {
        java.lang.reflect.Field storeField = BackendServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(backend);
        synchronized (store) {
            java.lang.reflect.Method byEmail = store.getClass().getDeclaredMethod("byEmail", String.class);
            byEmail.setAccessible(true);
            Object account = byEmail.invoke(store, email);
            if (account == null) return null;
            java.lang.reflect.Field f = account.getClass().getDeclaredField(field);
            f.setAccessible(true);
            if (value.length > 0) f.set(account, value[0]);
            return f.get(account);
        }
    }

    /**
     * Waits until the AsyncTasks started so far have done their work (the app's tasks run one after
     * another on AsyncTask's serial executor) and their results have reached the main looper, e.g.
     * so that none of them reaches into the next test.
     */
    protected static void finishTasks() {
        try {
            new android.os.AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... none) {
                    return null;
                }
            }.execute().get(20, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stands in for the media store's scan, which the framework asks for when an app of an old target SDK hands the camera a file Uri. */
    public static class MediaScan extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
