package com.school.optimize;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import com.school.optimize.engine.Device;
import com.school.optimize.knox.startup.SuperLockState;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.HashMap;

import standin.AppServer;

/**
 * Test helper: one server stand-in for the whole test run, on a free port of this machine. The
 * app's URLs (Keys, Constants) are fixed when those classes load, so the address is set once,
 * before any test touches them. It also does the host's part that Robolectric leaves out: the
 * manifest's start-up provider (WorkManager) is created, as the system does when the app starts,
 * and FileProvider forgets the storage folders of an earlier test, as a new process would.
 */
public final class ServerRule {
    private static AppServer server;

    private ServerRule() {
    }

    public static synchronized AppServer server() {
        if (server == null) {
            try {
                server = new AppServer().start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("optimize.serviceUrl", server.getBaseUrl());
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "com.school.optimize.androidx-startup");
        ((HashMap<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return server;
    }

    /** A device of another maker: no Knox, so the cached Knox wrapper and device choice of an earlier test go. */
    public static AppServer notSamsung() throws ReflectiveOperationException {
        ShadowBuild.setManufacturer("google");
        Field cached = SuperLockState.class.getDeclaredField("mInstance");
        cached.setAccessible(true);
        cached.set(null, null);
        Device.uniqueInstance = null;
        return server();
    }

    /** A Samsung device, as the launcher and the Knox paths expect. */
    public static AppServer samsung() {
        ShadowBuild.setManufacturer("samsung");
        return server();
    }
}
