package com.dorlelio.eniseilib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorlelio.eniseilib.controlvariable.UniGlobal;
import com.dorlelio.eniseilib.others.DropboxClientFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import standin.DropboxStandIn;
import standin.WebStandIn;

/** A fresh process (UniGlobal as the JVM loads it) with the web and Dropbox stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Application app;
    protected WebStandIn web;
    protected DropboxStandIn dropbox;

    /** UniGlobal as a new process loads it. */
    public static void newProcess() throws IllegalAccessException {
        for (Field field : UniGlobal.class.getFields()) {
            if (!Modifier.isFinal(field.getModifiers()))
                field.set(null, null);
        }
        UniGlobal.unReadNews = 0;
    }

    @Before
    public void startStandIns() throws Exception {
        newProcess();
        app = RuntimeEnvironment.getApplication();
        web = WebStandIn.start(folder.newFolder("push"));
        dropbox = new DropboxStandIn(folder.newFolder("dropbox"));
        DropboxClientFactory.requestor = dropbox;
    }

    @After
    public void stopStandIns() {
        web.stop();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("not done in 20 s");
        }
    }
}
