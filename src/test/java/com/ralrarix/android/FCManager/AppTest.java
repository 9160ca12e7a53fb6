package com.ralrarix.android.FCManager;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;
import android.widget.CheckBox;

import com.ralrarix.android.FCManager.activity.LoginActivity;
import com.ralrarix.android.FCManager.activity.MainActivity;
import com.ralrarix.android.FCManager.hanwang.util.SPUtils;
import com.lzy.okgo.OkGo;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app tests: the stand-in server on a loopback port, and waiting for the app's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0, new File("stubs/server/data.json"));
            System.setProperty("fcmanager.baseurl", server.baseUrl());
            System.setProperty("fcmanager.aipurl", server.aipUrl());
        }
    }

    /** FileProvider keeps the first test's data dir in a static cache; each test has its own. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** True when no request is on its way and the main looper holds no answer left to run. */
    public static boolean requestsAnswered() {
        return OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                && Shadows.shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Lets the requests still on their way answer in this test. An answer that came in after the
     * test would run in the next test's start-up, before the app's package is installed there.
     */
    @After
    public void letRequestsAnswer() throws Exception {
        waitFor(AppTest::requestsAnswered);
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The permissions the main menu asks for (else it opens the settings). */
    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.NFC, Manifest.permission.READ_PHONE_STATE);
    }

    /** Logs in through the login screen and returns the main menu it opens. */
    public static MainActivity login(String user, String password) throws Exception {
        // the offline face engine's licence server: the stand-in server on this machine
        SPUtils.setString(RuntimeEnvironment.getApplication(), "ip", "127.0.0.1");
        SPUtils.setInt(RuntimeEnvironment.getApplication(), "port", new URL(server.baseUrl()).getPort());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.ck_check)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> Shadows.shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
