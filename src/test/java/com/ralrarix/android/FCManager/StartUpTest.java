/*
 * Checks, on the Robolectric application object, that start-up leaves a location service, a
 * database file named database.db and a CameraConfig read back from Constants.CAMERA_CONFIG_FILE,
 * then waits for MyApplication.isSuccess.
 */
package com.ralrarix.android.FCManager;

import org.robolectric.RuntimeEnvironment;

import com.ralrarix.android.FCManager.hanwang.base.Constants;
import com.ralrarix.android.FCManager.hanwang.model.CameraConfig;
import com.ralrarix.android.FCManager.hanwang.util.FileUtils;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J1: the application's start-up against the stand-in server. */
public class StartUpTest extends AppTest {

    @Test
    public void startUpOpensTheDatabaseWritesTheCameraConfigAndGetsTheFaceCloudToken() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.locationService);
        File db = app.getDatabasePath("database.db");
        assertTrue(db.exists());
        assertTrue(FileUtils.readObject(Constants.CAMERA_CONFIG_FILE) instanceof CameraConfig);
        // The static flag is polled through waitFor instead of being asserted once, so a flag set
        // after the checks above still passes.
        waitFor(() -> MyApplication.isSuccess);
    }
}
