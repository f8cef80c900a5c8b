package com.ai.guard.vicohome;

import com.ai.addxbase.A4xContext;
import com.ai.addxbase.AccountManager;
import com.ai.addxnet.NetSharePreManager;

import java.io.File;
import java.io.IOException;

import camera.Cameras;
import cloud.CloudServer;

import org.robolectric.Robolectric;

/**
 * The app (MyApp) as the start command and the tests run it: a new cloud stand-in is started on
 * a free port of 127.0.0.1 (with stubs/cloud/seed.json when that file exists, and the camera
 * stand-in's signalling server, once per process) and stored as the app's base URL before MyApp
 * reads it, and the
 * process-wide sign-in cache starts empty, as in a new process.
 */
public class CloudTestApp extends MyApp {
    /** Optional devices and recordings to start the cloud with (relative to the project root). */
    static final String SEED_FILE = "stubs/cloud/seed.json";

    private static CloudServer cloud;

    public static CloudServer cloud() {
        return cloud;
    }

    @Override
    public void onCreate() {
        if (cloud != null) {
            cloud.stop();
        }
        try {
            File seed = new File(SEED_FILE);
            cloud = CloudServer.start(0, seed.isFile() ? seed : null);
            Cameras.start();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cloud or camera stand-in did not start", e);
        }
        // Android creates the manifest's content providers before Application.onCreate; Robolectric
        // leaves that to its host
        Robolectric.setupContentProvider(com.ai.addxbase.contentprovider.MyApp.ContextProvider.class);
        A4xContext.getInstance().setmContext(this);
        AccountManager.getInstance().clearInfo();
        NetSharePreManager.getInstance(this).setBaseUrl(cloud.baseUrl());
        // the wiki that bird recognition reads, served by the cloud stand-in
        System.setProperty("addx.wiki", cloud.baseUrl() + "/wiki/%1$s");
        // the nodes' hosts (AddxNode, which NodeUtils reads) are the cloud stand-in's nodes
        for (String node : new String[]{"US", "EU", "CN"}) {
            System.setProperty("addx.node.PROD_NODE_" + node, cloud.state().nodeUrl(node.toLowerCase(java.util.Locale.ROOT)));
        }
        super.onCreate();
    }
}
