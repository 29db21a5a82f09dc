package com.jalnenia.sheding;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalnenia.sheding.utils.PrefsUtil;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.Backend;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    private static int phones;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.startFromProperties();
        }
    }

    protected static Backend backend() {
        return server.backend;
    }

    /** Lets pending requests finish and their answers run. */
    public static void settle() throws Exception {
        final okhttp3.Dispatcher dispatcher = TCApplication.getApplication().getMyOkHttp().getOkHttpClient().dispatcher();
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
            quiet = dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 ? quiet + 1 : 0;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest toast, once what was posted to the main looper has run. */
    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static String newPhone() {
        return String.format("139%08d", ++phones + (int) (System.nanoTime() % 1000) * 10000);
    }

    /**
     * Logs a user in on the stand-in and stores the answer as TCLoginActivity does.
     */
    protected static String loginAs(String phone) {
        Map<String, Object> data;
        synchronized (backend()) {
            backend().call("sendYzm", Map.of("userPhone", phone), Map.of());
            data = backend().call("login", Map.of("phone", phone, "yzm", backend().lastCode(phone), "yqm", ""), Map.of())
                    .getJSONObject("data");
        }
        TCApplication app = TCApplication.getApplication();
        PrefsUtil.setString(app, "userInfo", "userid", (String) data.get("id"));
        PrefsUtil.setString(app, "userInfo", "account", (String) data.get("phone"));
        PrefsUtil.setString(app, "userInfo", "token", (String) data.get("token"));
        PrefsUtil.setString(app, "userInfo", "username", (String) data.get("name"));
        PrefsUtil.setString(app, "userInfo", "auto_id", (String) data.get("autoId"));
        PrefsUtil.setString(app, "userInfo", "watch", (String) data.get("guanzhushu"));
        PrefsUtil.setString(app, "userInfo", "fans", (String) data.get("fensishu"));
        return (String) data.get("id");
    }

    /** Signs a new user up on the stand-in with an invite code, leaving the logged-in user as is. */
    protected static String signUpInvited(String phone, String inviteCode) {
        synchronized (backend()) {
            backend().call("sendYzm", Map.of("userPhone", phone), Map.of());
            return backend().call("login", Map.of("phone", phone, "yzm", backend().lastCode(phone), "yqm", inviteCode), Map.of())
                    .getJSONObject("data").getString("id");
        }
    }

    /** Calls the stand-in as the logged-in user, to set up or read its state. */
    protected static com.alibaba.fastjson.JSONObject api(String action, String... keysAndValues) {
        Map<String, String> params = new java.util.HashMap<>();
        params.put("user_id", PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "userid", ""));
        params.put("token", PrefsUtil.getString(TCApplication.getApplication(), "userInfo", "token", ""));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        synchronized (backend()) {
            return backend().call(action, params, Map.of());
        }
    }

    protected static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A list row once the list has laid out. */
    protected static android.support.v7.widget.RecyclerView.ViewHolder row(
            android.support.v7.widget.RecyclerView list, int position) throws Exception {
        settle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Runs an action while the requests it sends are lost before they reach the stand-in, as a
     * dropped connection loses them: one call that the stand-in holds fills the client's only
     * slot, so the action's calls wait in its queue until they are cancelled.
     */
    protected static void losingRequests(Runnable action) throws Exception {
        okhttp3.OkHttpClient client = TCApplication.getApplication().getMyOkHttp().getOkHttpClient();
        int max = client.dispatcher().getMaxRequests();
        client.dispatcher().setMaxRequests(1);
        synchronized (backend()) {
            client.newCall(new okhttp3.Request.Builder().url("https://server.example:8443/sheding/held").build())
                    .enqueue(new okhttp3.Callback() {
                        public void onFailure(okhttp3.Call call, java.io.IOException e) {
                        }

                        public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                        }
                    });
            action.run();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            client.dispatcher().cancelAll();
            client.dispatcher().setMaxRequests(max);
        }
        settle();
    }

    /**
     * Scrolls a list to its end while the load-more request this starts is lost; then binds the
     * rows again, which retries it. Answers the rows held after the loss and after the retry.
     */
    protected static int[] loadMoreLostThenRetried(final android.support.v7.widget.RecyclerView list) throws Exception {
        losingRequests(() -> list.scrollToPosition(list.getAdapter().getItemCount() - 1));
        int lost = list.getAdapter().getItemCount();
        list.getAdapter().notifyDataSetChanged();
        settle();
        return new int[]{lost, list.getAdapter().getItemCount()};
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }
}
