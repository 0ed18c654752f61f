/*
 * Draws one Unicode code point as white anti-aliased text into an ARGB_8888 bitmap and passes the
 * raw pixels to native code. initialize publishes the instance and registers with native.
 * CreateTextBitmap sizes the canvas from a StaticLayout measurement, draws the glyph and copies
 * the pixels out.
 */
package com.netease.messiah;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Font {
	public static Font instance;
	private static Activity m_activity;

	public static Font getInstance() {
		Log.d("Messiah Font","getInstance");
		
		if(instance == null) {
			Log.d("Messiah Font","instance is null");
		}
		
		return instance;
	}
	
	public Font(Activity activity) {
		m_activity = activity;
	}
	
	public void initialize() {
		instance = this;
		NativeRegisterClass();
	}

	public void CreateTextBitmap(int id,int spotSize){
		String sr;
		char[] ch;
		// Code points above 0xFFFF become a surrogate pair, so a value such as 0x1F600 yields two
		// chars.
		ch = Character.toChars(id);
		sr = new String(ch);//要绘制的字符
		TextPaint textPaint = new TextPaint();//实际创建的画笔
		textPaint.setTextSize(spotSize);//设置字符大小
		textPaint.setAntiAlias(true);
		// The width is rounded up; the height is the top of the line after the last one, which
		// covers the whole single line.
		int w = (int) Math.ceil(StaticLayout.getDesiredWidth(sr,textPaint));//绘制图片的画布宽度
		StaticLayout layout =
				new StaticLayout(sr, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		int height = layout.getLineTop(layout.getLineCount());//绘制图片的画布高度
		if(w > 0 && height > 0){
			Bitmap b_text = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b_text);
			textPaint.setStyle(Paint.Style.FILL);
			// The layout keeps this same paint, so setting white here, before draw, colours the
			// text.
			textPaint.setARGB(255, 255, 255, 255);
			layout.draw(canvas);
			// ARGB_8888 uses 4 bytes per pixel, so a 10×12 bitmap needs 480 bytes and
			// copyPixelsToBuffer fills the array exactly.
			byte[] data =
					new byte[b_text.getWidth() * b_text.getHeight() * 4];
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.order(ByteOrder.nativeOrder());

			b_text.copyPixelsToBuffer(bb);
			nativeInitBitmapDC(b_text.getWidth(),b_text.getHeight(),data);//把bitmap数据传入c++中处理做填充
		}else{
			// A zero-sized glyph still notifies native code, with 0×0 and a one-byte array.
			nativeInitBitmapDC(0,0,new byte[1]);
		}
	}
	//注册回调类
	public static native void NativeRegisterClass();
	//把bitmap像素数据传入c++层
	public static native void nativeInitBitmapDC(int width,int height,byte[] bytes);

}
