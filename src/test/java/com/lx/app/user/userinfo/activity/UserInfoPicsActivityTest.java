/*
 * Adds photos to the visitor's album from the camera and from the in-app photo album, then deletes
 * one, checking the grid and the stub server's picture store after each step. The photos screen is
 * opened from the profile through the intent it started. Results are fed back in the order the
 * screen starts them. The camera result carries no data, because the screen reads its own output
 * file, while the album result carries a list of Items under "fileNames". The waits combine the
 * server count with the grid count, since the grid reloads only after the uploads or the delete
 * end.
 */
package com.lx.app.user.userinfo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.lx.app.R;
import com.lx.app.activity.photo.Item;
import com.lx.app.activity.photo.PhotoAlbumActivity;
import com.lx.app.testsupport.StubServerRule;
import com.lx.app.testsupport.TestPhoto;
import com.lx.app.testsupport.TestSignIn;
import com.lx.stubserver.Rec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My photos (UserInfoPicsActivity): add from the camera and the album, list, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoPicsActivityTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Filters the stub server's pictures down to the ones stored with the visitor's member id 2
	 * and _type "3", which are the photos this screen manages.
	 */
	private List<Rec> photosOnServer() {
		return server.store().pics().where(p -> p.num("_memberId", 0) == 2 && "3".equals(p.str("_type")));
	}

	/**
	 * Returns -1 while the grid has no adapter, so "not loaded yet" differs from "loaded and
	 * empty".
	 */
	private static int shown(GridView grid) {
		return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
	}

	@Test
	public void photosFromTheCameraAndTheAlbumAreUploadedListedAndDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSignIn.as(server, "visitor@example.com");
		UpdateUserInfoActivity profile = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
		profile.findViewById(R.id.price_user_view).performClick();
		UserInfoPicsActivity pics = Robolectric.buildActivity(UserInfoPicsActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) pics.findViewById(R.id.userinfo_gridview);
		// Waits for an empty but loaded grid before adding, so later counts start from zero.
		server.await(() -> shown(grid) == 0);

		pics.findViewById(R.id.userinfo_pic_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(pics).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The screen reads the photo from the output path it chose for the camera, so an image is
		// written there.
		TestPhoto.at(new File(output.getPath()));
		shadowOf(pics).receiveResult(camera.intent, Activity.RESULT_OK, null);
		server.await(() -> shown(grid) == 1);
		// The camera photo's url is kept to tell later which photo the delete removed.
		String cameraPhoto = photosOnServer().get(0).str("url");

		pics.findViewById(R.id.userinfo_pic_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose).performClick();
		ShadowActivity.IntentForResult album = shadowOf(pics).getNextStartedActivityForResult();
		// The album option opens the app's own PhotoAlbumActivity rather than a system picker.
		assertEquals(PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		File dcim = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		ArrayList<Item> chosen = new ArrayList<>();
		// Each Item pairs an id with the path of an image written in the cache DCIM folder.
		chosen.add(new Item(1, TestPhoto.at(new File(dcim, "a.jpg")).getPath()));
		chosen.add(new Item(2, TestPhoto.at(new File(dcim, "b.jpg")).getPath()));
		// The file's bytes are read before the upload, so it can be checked afterwards that the
		// upload left the picked file untouched.
		byte[] albumPhoto = Files.readAllBytes(new File(dcim, "a.jpg").toPath());
		shadowOf(pics).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("fileNames", chosen));
		// Two album photos on top of the camera photo make three, both on the server and in the
		// grid.
		server.await(() -> photosOnServer().size() == 3 && shown(grid) == 3);
		assertArrayEquals(albumPhoto, Files.readAllBytes(new File(dcim, "a.jpg").toPath())); // the gallery's file stays as it was
		// No cancellation toast means the album result was taken as a real pick.
		assertFalse(ShadowToast.showedToast("已取消"));

		// Calls the long-click listener directly at position 0, which opens the list dialog whose
		// first row deletes that photo.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// The grid reloads after the server confirms, so the test waits on both the toast and the
		// count.
		server.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && shown(grid) == 2);
		assertEquals(2, photosOnServer().size());
		// The first remaining photo is no longer the camera one, which shows that position 0 was
		// the camera photo and that it was the one deleted.
		assertNotEquals(cameraPhoto, photosOnServer().get(0).str("url"));
	}
}
