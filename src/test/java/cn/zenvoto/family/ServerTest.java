package cn.zenvoto.family;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.db.DatabaseHelper;
import cn.zenvoto.family.db.UserDatabaseHelper;
import cn.zenvoto.family.http.HttpUtil;
import cn.zenvoto.family.http.OnRequest;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.utils.DesEncryptUtil;

import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh stand-in server per test, the app's HTTP pointed at it, and a bounded
 * wait that idles the main looper while answers arrive from the background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServerTest.RealTabHost.class, ServerTest.RealTabSpec.class})
public abstract class ServerTest {
    /** Lets the real TabHost run: Robolectric's own shadow puts the tab buttons outside the TabWidget. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("family.server", server.getUrl());
        // Images are fetched by the image loader, not through the HTTP client: a proxy brings them here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("family.server");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Static state outlives a test under Robolectric: drop what the app keeps per process.
        forget(de.greenrobot.event.EventBus.class, "defaultInstance");
        forget(DatabaseHelper.class, "instance");
        forget(UserDatabaseHelper.class, "instance");
        forget(com.youku.service.download.DownloadManager.class, "instance");
        forget(cn.zenvoto.family.http.IntegralApiHelper.class, "lastShareTime");
    }

    private static void forget(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == long.class ? (Object) 0L : null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seeded user in through the login endpoint and keeps it as the current user. */
    protected User signIn() {
        User user = ask("user/login", "userPhone", "13800138000", "userPassword", DesEncryptUtil.encrypt("123456"))
                .getObject("data", User.class);
        KanKanApplication.getInstance().setCurrentUser(user);
        return user;
    }

    /** Posts to the stand-in server as the app does (the current user added) and returns its answer. */
    protected JSONObject ask(String path, Object... keysAndValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        final String[] answer = new String[1];
        new HttpUtil().post("http://api.example/kk-service/" + path, params, new OnRequest() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String msg) {
                answer[0] = "{\"code\":0}";
            }

            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }
        });
        waitFor(() -> answer[0] != null);
        return JSON.parseObject(answer[0]);
    }

    /** Points the app's HTTP at a closed port (true), or back at the stand-in server (false). */
    protected void offline(boolean off) {
        System.setProperty("family.server", off ? "http://127.0.0.1:1" : server.getUrl());
    }

    /** The list's footer text ("查看更多" while more can load). */
    protected static TextView footer(ListView list) {
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return (TextView) footer.getChildAt(0);
    }

    /** Taps the list's footer. */
    protected static void loadMore(ListView list) {
        ((View) footer(list).getParent()).performClick();
    }

    /** A load-more while the network fails: the footer offers "查看更多" again. */
    protected void loadMoreOffline(ListView list) {
        offline(true);
        loadMore(list);
        waitFor(() -> "查看更多".equals(footer(list).getText().toString()));
        offline(false);
    }

    /** Waits until no request of the app is in flight and its answers are handled. */
    protected void settle() {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(HttpUtils.class, "POOL");
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the network of this type the active one and tells the screens so. */
    protected static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
