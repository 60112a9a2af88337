package com.app.soorya_lp.qiks;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.app.soorya_lp.qiks.Activities.Intro;
import com.app.soorya_lp.qiks.Activities.main;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Robolectric leaves out: follows the activities the app starts and
 * runs the services it asks for, as Android would.
 */
public class AppHost {
    private static int startId = 0;

    /** Launches Intro, lets the splash pass and follows it into main. */
    public static ActivityController<main> launchToMain() {
        ActivityController<Intro> intro = Robolectric.buildActivity(Intro.class).setup();
        idle(3000);
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        if (next == null) {
            // A first launch shows the walkthrough: Skip leads on.
            intro.get().findViewById(R.id.btn_skip).performClick();
            next = shadowOf(intro.get()).getNextStartedActivity();
        }
        ActivityController<main> controller = Robolectric.buildActivity(main.class, next).setup();
        idle(500);
        return controller;
    }

    /** Starts every service the app asked for since the last call. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps the main looper turning for ms milliseconds, starting the services asked for. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits, turning the main looper, until the condition holds or ms pass. */
    public static boolean waitFor(long ms, Condition condition) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(100);
            if (condition.holds())
                return true;
        }
        return condition.holds();
    }

    /**
     * A free port for main.messagePort: every test JVM shares one loopback, and a Server keeps its
     * port for good once it listens.
     */
    public static int freePort() {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the server's listen loop on a thread of its own, as ServerService would. */
    public static void listen(final server_client.Server server) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                server.listenForMsg();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Live threads of the thread pools the app makes (the executors' own names). */
    public static int poolThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            n += t.getName().startsWith("pool-") ? 1 : 0;
        return n;
    }

    public interface Condition {
        boolean holds();
    }

    public static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName()))
            return null;
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
