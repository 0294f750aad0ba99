/*
 * Starts a CameraStandIn on AppConfig's host, serving a fresh temporary folder, before each test
 * and stops it after, so each test starts with an empty card until addFile writes to it. The
 * static idleUntil and runUntil wait for a condition while running the main looper, where the
 * app's workers post their answers. They differ only in whether looper time moves on. after must
 * call removeEventHandler before stopping the camera.
 */
package com.tortetec.LuckyCam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.camera.CameraStandIn;
import unnamed.AppConfig;
import unnamed.NvtKitFacade;

/** Runs the camera stand-in on the address the app is pointed at (camera.host) for one test. */
public class CameraRule extends ExternalResource {
    public CameraStandIn camera;
    /**
     * Passed to CameraStandIn as its card; addFile writes into it.
     */
    public File folder;

    @Override
    protected void before() throws IOException {
        folder = Files.createTempDirectory("camera").toFile();
        camera = new CameraStandIn(AppConfig.getHost(), folder);
        camera.start();
        // Reports a 1000 ms duration and no preparation delay for every media source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Override
    protected void after() {
        // the app's 3333 listener is static: end it before the next test's camera
        NvtKitFacade.removeEventHandler();
        camera.stop();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A file of that many bytes on the camera's card. */
    public File addFile(String name, int size) throws IOException {
        File file = new File(folder, name);
        // The bytes are all zero; only the length matters.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Runs the main looper until the condition holds (the app's workers answer on it). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        waitUntil(what, condition, Duration.ZERO);
    }

    /** The same, moving the looper's clock on, for the code's delayed posts and polls. */
    public static void runUntil(String what, BooleanSupplier condition) {
        waitUntil(what, condition, Duration.ofMillis(50));
    }

    private static void waitUntil(String what, BooleanSupplier condition, Duration step) {
        // Wall-clock limit of 20 s, not looper time, so a condition that never holds fails with
        // the given description.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // A zero step runs only tasks already due. With runUntil, each loop adds 50 ms, so a 1
            // s delayed post comes due after 20 loops, about 400 ms of real sleeping.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Drains whatever the final answer posted, so the caller's assertions see settled views.
        ShadowLooper.idleMainLooper();
    }
}
