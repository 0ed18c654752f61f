/*
 * Checks that Font rasterizes one character into an RGBA byte buffer and passes width, height and
 * bytes to the engine. EngineFont shadows that native call and keeps its last arguments. Native
 * graphics mode makes real text drawing produce ink.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FontTest.EngineFont.class)
public class FontTest {
	@Implements(Font.class)
	public static class EngineFont {
		/**
		 * Overwritten on every call, so each assertion sees the latest bitmap only.
		 */
		static int width, height;
		static byte[] pixels;

		@Implementation
		protected static void nativeInitBitmapDC(int w, int h, byte[] bytes) {
			width = w;
			height = h;
			pixels = bytes;
		}
	}

	@Test
	public void glyphBecomesAnRgbaBitmapForTheEngine() {
		Font font = new Font(Robolectric.buildActivity(Activity.class).setup().get());
		font.initialize();
		Font.getInstance().CreateTextBitmap('A', 32);
		assertTrue(EngineFont.width > 0 && EngineFont.height > 0);
		// Four bytes per pixel: a 20 by 30 glyph would need 2400 bytes.
		assertEquals(EngineFont.width * EngineFont.height * 4, EngineFont.pixels.length);
		boolean inked = false;
		// Starting at index 3 and stepping by 4 visits each pixel's alpha byte; any non-zero alpha
		// means the glyph drew something.
		for (int i = 3; i < EngineFont.pixels.length; i += 4) {
			inked |= EngineFont.pixels[i] != 0;
		}
		assertTrue(inked);

		// A zero-width character gives a 0 by 0 bitmap with a single-byte buffer rather than an
		// empty one.
		Font.getInstance().CreateTextBitmap(0x200B, 32);
		assertEquals(0, EngineFont.width);
		assertEquals(0, EngineFont.height);
		assertEquals(1, EngineFont.pixels.length);
	}
}
