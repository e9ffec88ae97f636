package com.elbevio.cloudlearning;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.elbevio.cloudlearning.login.videohomework.CloudLearningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command: boots the app as Android would and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStarts() throws Exception {
        System.out.println("Backend stand-in: " + standin.BackendServer.start() + ", OSS stand-in: " + standin.OssServer.start());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        assertTrue(app instanceof CloudLearningApp);
        System.out.println("Not in the build yet: NewHomeworkVideoRecordActivity (the first screen)");
    }
}
