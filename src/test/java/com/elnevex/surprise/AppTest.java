package com.elnevex.surprise;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.elnevex.surprise.Main.Communication.AshAsyncTask;
import com.elnevex.surprise.Main.Communication.AshHttpUrlConnection;
import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.User.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    }

    /** No task of this test reaches into the next one. */
    @After
    public void finishAppTasks() {
        finishTasks();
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
}
