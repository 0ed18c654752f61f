/*
 * Checks that SoHandleCore, once given a context through init and then started, copies the
 * ntunisdk_so_uuids asset into the folder named by InitProxy.sUploadFilePath with its bytes
 * unchanged. The asset is read from a zip through an AssetManager that the context's getAssets
 * returns, and the test polls for the copy because it may appear after start returns.
 */
package com.netease.androidcrashhandler.so;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.netease.androidcrashhandler.init.InitProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SoHandleCoreTest {

    @Test
    public void copiesTheSoUuidsAssetToTheUploadFolder() throws Exception {
        // This build ships no native library and so no uuid list: an apk holding one stands in.
        Context app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "so_uuids.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry goes under assets/ because AssetManager looks up asset names under that
            // prefix inside a package.
            zip.putNextEntry(new ZipEntry("assets/ntunisdk_so_uuids"));
            zip.write("libAudioCore.so 0f3a\n".getBytes(StandardCharsets.UTF_8));
        }
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // This must be set before start, or the copy has no destination folder.
        InitProxy.sUploadFilePath = new File(app.getFilesDir(), "crashhunter").getPath();

        SoHandleCore.getInstance().init(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        SoHandleCore.getInstance().start();
        File copy = new File(InitProxy.sUploadFilePath, "ntunisdk_so_uuids");
        // The loop polls at most 100 times at 50 ms each, about 5 s, before reading.
        for (int i = 0; i < 100 && !copy.exists(); i++) {
            Thread.sleep(50);
        }
        // The file can exist before its writer has finished, so one more pause lets the content
        // land.
        Thread.sleep(50);
        assertEquals("libAudioCore.so 0f3a\n", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }
}
