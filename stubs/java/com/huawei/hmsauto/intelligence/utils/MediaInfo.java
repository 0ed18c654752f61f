package com.huawei.hmsauto.intelligence.utils;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier of now-playing media data: bundle name, item name, artist, artwork, app icon
 * and app name.
 */
public class MediaInfo implements Parcelable {

	/**
	 * Constructs media information with the parcel.
	 *
	 * @param in parcel that contains media information.
	 */
	public MediaInfo(Parcel in) {
		// The only constructor reads from a Parcel, so an instance cannot be built empty through
		// this class.
		throw new RuntimeException("stub");
	}

	/**
	 * Gets package name of media.
	 *
	 * @return package name of media.
	 */
	public String getBundleName() {
		// The bundle name holds the package name of the media app, as the setter parameter shows.
		throw new RuntimeException("stub");
	}

	/**
	 * Sets package name of media.
	 *
	 * @param mPackageName package name of media.
	 */
	public void setBundleName(String mPackageName) {
		throw new RuntimeException("stub");
	}

	/**
	 * Gets current media name.
	 *
	 * @return current media name.
	 */
	public String getNowPlayingInfoPropertyItemName() {
		throw new RuntimeException("stub");
	}

	/**
	 * Sets current media name.
	 *
	 * @param mItemName current media name.
	 */
	public void setNowPlayingInfoPropertyItemName(String mItemName) {
		throw new RuntimeException("stub");
	}

	/**
	 * Gets current media artist.
	 *
	 * @return current media artist.
	 */
	public String getNowPlayingInfoPropertyArtist() {
		throw new RuntimeException("stub");
	}

	/**
	 * Sets current media artist.
	 *
	 * @param mArtist current media artist.
	 */
	public void setNowPlayingInfoPropertyArtist(String mArtist) {
		throw new RuntimeException("stub");
	}

	/**
	 * Gets  current media artwork.
	 *
	 * @return current media artwork.
	 */
	public Bitmap getNowPlayingInfoPropertyArtwork() {
		// Artwork and the app icon are Bitmaps, so including them makes the parcel much larger
		// than the text fields.
		throw new RuntimeException("stub");
	}

	/**
	 * Sets current media artwork.
	 *
	 * @param mArtwork current media artwork.
	 */
	public void setNowPlayingInfoPropertyArtwork(Bitmap mArtwork) {
		throw new RuntimeException("stub");
	}

	/**
	 *
	 * Gets media application icon.
	 *
	 * @return media application icon.
	 */
	public Bitmap getNowPlayingInfoPropertyAPPIcon() {
		throw new RuntimeException("stub");
	}

	/**
	 * Sets media application icon.
	 *
	 * @param mAPPIcon media application icon.
	 */
	public void setNowPlayingInfoPropertyAPPIcon(Bitmap mAPPIcon) {
		throw new RuntimeException("stub");
	}

	/**
	 * Gets current application name.
	 *
	 * @return current application name.
	 */
	public String getNowPlayingInfoPropertyAPPName() {
		throw new RuntimeException("stub");
	}

	/**
	 * Sets current application name.
	 *
	 * @param mAPPName current application name.
	 */
	public void setNowPlayingInfoPropertyAPPName(String mAPPName) {
		throw new RuntimeException("stub");
	}

	@Override
	public int describeContents() {
		throw new RuntimeException("stub");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must write fields in the order the Parcel constructor reads them, or unparcelled values
		// shift into the wrong fields.
		throw new RuntimeException("stub");
	}

	/**
	 * CREATOR is null here, so the framework cannot unparcel MediaInfo through it.
	 */
	public static final Parcelable.Creator<MediaInfo> CREATOR = null;

	@Override
	public String toString() {
		throw new RuntimeException("stub");
	}
}
