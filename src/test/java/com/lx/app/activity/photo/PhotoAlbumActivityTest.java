/*
 * Feeds PhotoAlbumActivity two images from a content provider registered under the media store
 * authority, picks them in reverse of the grid order, and checks that the returned list keeps the
 * picking order.
 */
package com.lx.app.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lx.app.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {

	/** Stands in for the device's media store: two images, newest first. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {2, "/sdcard/DCIM/b.jpg"});
			cursor.addRow(new Object[] {1, "/sdcard/DCIM/a.jpg"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void returnsThePickedImagesInTheOrderTheyWerePicked() {
		// Registration must come before the activity is built, so that the image query at setup
		// reaches Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.album_gridview);
		// If the grid keeps the cursor order, position 1 is a.jpg and position 0 is b.jpg, so the
		// expected result is a then b.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 1);
		activity.findViewById(R.id.finishBtn).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// UserInfoPicsActivity reads the Items under "fileNames" and uploads each photo path.
		ArrayList<Item> items = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("fileNames");
		assertEquals(2, items.size());
		assertEquals("/sdcard/DCIM/a.jpg", items.get(0).getPhotoPath());
		assertEquals("/sdcard/DCIM/b.jpg", items.get(1).getPhotoPath());
	}
}
