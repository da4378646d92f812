/*
 * Parcelable holder of a media-store image id and file path, so picked photos can travel in an
 * Intent as a list extra. writeToParcel and CREATOR must use the same field order: the int id
 * first, then the path. equals is not overridden, so two Items compare by reference.
 */
package com.lx.app.activity.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册里的一张图片：媒体库里的编号和文件路径。
 */
public class Item implements Parcelable {

	private int photoId;
	private String photoPath;

	public Item(int photoId, String photoPath) {
		this.photoId = photoId;
		this.photoPath = photoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(photoId);
		dest.writeString(photoPath);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel source) {
			return new Item(source.readInt(), source.readString());
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
