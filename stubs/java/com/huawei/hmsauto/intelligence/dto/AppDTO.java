package com.huawei.hmsauto.intelligence.dto;

import android.graphics.Bitmap;

/**
 * Base data holder for an app entry; the fields are protected so subclasses such as MusicAppDTO
 * can reach them directly.
 */
public class AppDTO {
	protected String name;
	protected String packageName;
	protected Bitmap icon;

	/**
	 * Every constructor and accessor here throws, so the class is usable only as a compile-time
	 * type.
	 */
	public AppDTO() {
		throw new RuntimeException("stub");
	}

	/**
	 * Get app's name.
	 *
	 * @return app name.
	 */
	public String getName() {
		throw new RuntimeException("stub");
	}

	/**
	 * Set app's name.
	 *
	 * @param name  app's name.
	 */
	public void setName(String name) {
		throw new RuntimeException("stub");
	}

	/**
	 * Get app's package name.
	 *
	 * @return app's package name.
	 */
	public String getPackageName() {
		throw new RuntimeException("stub");
	}

	/**
	 * Set app's package name.
	 *
	 * @param packageName app's package name.
	 */
	public void setPackageName(String packageName) {
		throw new RuntimeException("stub");
	}

	/**
	 * Get app's icon.
	 *
	 * @return app's icon.
	 */
	public Bitmap getIcon() {
		throw new RuntimeException("stub");
	}

	/**
	 * Set app's icon.
	 *
	 * @param icon app's icon.
	 */
	public void setIcon(Bitmap icon) {
		throw new RuntimeException("stub");
	}
}
