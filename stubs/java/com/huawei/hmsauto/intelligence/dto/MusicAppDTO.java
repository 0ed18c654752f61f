/*
 * Every constructor and method throws and CREATOR is null, so no instance can be built here or
 * read back from a Parcel.
 */
package com.huawei.hmsauto.intelligence.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MusicAppDTO extends AppDTO implements Parcelable {
	public static final long INACTIVE = 0;

	public MusicAppDTO() {
		super();
		throw new RuntimeException("stub");
	}

	public List<String> getCategories() {
		throw new RuntimeException("stub");
	}

	public void setCategories(List<String> categories) {
		throw new RuntimeException("stub");
	}

	public long getLastActiveTime() {
		throw new RuntimeException("stub");
	}

	public void setLastActiveTime(long lastActiveTime) {
		throw new RuntimeException("stub");
	}

	public boolean isAvailable() {
		throw new RuntimeException("stub");
	}

	public void setAvailable(boolean available) {
		throw new RuntimeException("stub");
	}

	@Override
	public String toString() {
		throw new RuntimeException("stub");
	}

	@Override
	public int describeContents() {
		throw new RuntimeException("stub");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		throw new RuntimeException("stub");
	}

	public static final Parcelable.Creator<MusicAppDTO> CREATOR = null;

	protected MusicAppDTO(Parcel in) {
		super();
		throw new RuntimeException("stub");
	}

	public void readFromParcel(Parcel in) {
		throw new RuntimeException("stub");
	}
}
