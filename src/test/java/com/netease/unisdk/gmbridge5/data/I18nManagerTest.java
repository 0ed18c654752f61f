/*
 * Checks that I18nManager.loadData reads built-in strings when nothing is unzipped, prefers the
 * strings unzipped by preGMStrings once they exist, and keeps the last values for an unknown
 * language.
 */
package com.netease.unisdk.gmbridge5.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class I18nManagerTest {

    @Test
    public void loadDataReadsTheUnzippedStringsElseTheAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        I18nManager.loadData(context, "en");
        assertEquals("Close", I18nManager.getI18nInfo().mFloatClose);

        I18nManager.preGMStrings(context);
        File unzipped = new File(context.getFilesDir(), "gmbridge/string.en.json");
        // The file appears later, so this polls up to 250 times 20 ms, about 5 s, for it, then
        // waits 100 ms more.
        for (int i = 0; i < 250 && !unzipped.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertTrue(new File(context.getFilesDir(), "gmbridge_strings.zip").exists());
        // Overwrites the unzipped file so the next load can get these values only from it.
        try (FileWriter out = new FileWriter(unzipped)) {
            out.write("{\"float_view_close\":\"Schließen\",\"PHOTOLIBRARY_NOT_AVAILABLE_MSG\":\"No photos\"}");
        }
        I18nManager.loadData(context, "en");
        assertEquals("Schließen", I18nManager.getI18nInfo().mFloatClose);
        assertEquals("No photos", I18nManager.getI18nInfo().mSetPermissionInAppTip);

        I18nManager.loadData(context, "xx");
        assertEquals("Schließen", I18nManager.getI18nInfo().mFloatClose);
    }
}
