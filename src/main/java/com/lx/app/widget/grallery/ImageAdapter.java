package com.lx.app.widget.grallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lx.app.model.Pic;

import java.util.List;
import java.util.Map;

/**
 * Serves one prebuilt ImageView per Pic. The views are filled by createReflectedImages, and
 * getView only hands them out.
 */
public class ImageAdapter extends BaseAdapter {
	public List<Map<String, Object>> list;
	public String[] titles= new String[]{"美图01","美图02","美图03","美图04","美图05","美图06","美图07"};
	private List<Pic> pics;
	private ImageView mImages[];
	private Context mContext = null;
	private BitmapUtils bitmapUtils;

	/**********************************************************/

	public ImageAdapter(Context c,List<Pic> pics) {
		mContext = c;
		this.pics=pics;
		
		bitmapUtils=new BitmapUtils(c);
		
		// The array length is fixed from pics.size() here, so the list's size at construction
		// bounds every position used later.
		mImages = new ImageView[pics.size()];
	}

	/**
	 * Create and return the reflected images.
	 * 
	 * @return true when done successfully.
	 */
	public boolean createReflectedImages() {
		for(int i=0;i<pics.size();i++){
			final Pic pic=pics.get(i);
			// An existing view is reused, so a second call reloads into the views already handed
			// out.
			if (mImages[i] == null) {
				mImages[i] = new ImageView(mContext);
			}
			final ImageView imageView=mImages[i];
			// The server prefix is joined directly to pic.getUrl(), so the stored url must begin
			// with a path.
			bitmapUtils.display(imageView, "http://203.0.113.10:8080/lx"+pic.getUrl(), new BitmapLoadCallBack<View>(){



				@Override
				public void onLoadCompleted(View arg0, String arg1,
						Bitmap originalImage, BitmapDisplayConfig arg3,
						BitmapLoadFrom arg4) {
					int width = originalImage.getWidth();
					int height = originalImage.getHeight();
					// Calculate the scaling ratio
					float scaleKuan = 200.0f / height;
					float mScaleRatio = scaleKuan;
					// Create a matrix for the scaling and add the scaling data
					Matrix sMatrix = new Matrix();
					sMatrix.postScale(mScaleRatio, mScaleRatio);
					// Get smaller image
					Bitmap miniBitmap = Bitmap.createBitmap(originalImage, 0, 0,
							originalImage.getWidth(), originalImage.getHeight(),
							sMatrix, true);
					// The original must not be touched after this. Its width and height were read
					// above for the layout size. A picture already 200 px high comes back as the
					// same bitmap, which stays in use.
					if (miniBitmap != originalImage) {
						originalImage.recycle();
					}
					int mwidth = miniBitmap.getWidth();
					int mheight = miniBitmap.getHeight();
					// Create a Matrix for the reflection
					Matrix matrix = new Matrix();
					// Pre-Scale the the matrix
					matrix.preScale(1, -1);
					// Create the Bitmap for the reflection
					// Start on the half way
					Bitmap reflectionImage = Bitmap.createBitmap(miniBitmap, 0,
							mheight / 2, mwidth, mheight / 2, matrix, false);

					// Combine original and reflection images
					Bitmap mBitmapWithReflection = Bitmap.createBitmap(mwidth,
							(mheight / 2) + mheight, Bitmap.Config.ARGB_8888);

					// Create canvas for drawing
					Canvas canvas = new Canvas(mBitmapWithReflection);
					// Draw back original image in new Bitmap
					canvas.drawBitmap(miniBitmap, 0, 0, null);
					// Draw in the gap
					Paint defaultPaint = new Paint();
					// This is a 4 px strip between image and reflection, drawn with the default
					// paint colour, black.
					canvas.drawRect(0, mheight, mwidth, mheight + 4, defaultPaint);
					// Draw in the reflection
					canvas.drawBitmap(reflectionImage, 0, mheight + 4, null);
					// Create a shader that is a linear gradient that covers the
					// reflection
					Paint paint = new Paint();
					// Alpha fades from 0x70 at the top of the reflection to 0 at the bottom. With
					// DST_IN this multiplies the reflection's own alpha.
					LinearGradient shader = new LinearGradient(0,
							miniBitmap.getHeight(), 0, mBitmapWithReflection
									.getHeight() + 4, 0x70ffffff, 0x00ffffff,
							Shader.TileMode.CLAMP);
					// Set the paint to use this shader (linear gradient)
					paint.setShader(shader);
					// Set the Transfer mode to be porter duff and destination in
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					// Draw a rectangle using the paint with our linear gradient
					
					canvas.drawRect(0, mheight, mwidth,
							mBitmapWithReflection.getHeight() + 4, paint);
					// Set the ImageView image to the bitmap
					imageView.setImageBitmap(mBitmapWithReflection);
					// The height is the image, its half-height reflection and the 4 px gap. For
					// 200 that gives 200*1.5+4 = 304.
					imageView.setLayoutParams(new Gallery.LayoutParams((int) (width*scaleKuan),(int) ((mheight*3)/2.0+4)));

					// MATRIX draws the bitmap unscaled from the top-left corner, which keeps the
					// size computed above.
					imageView.setScaleType(ImageView.ScaleType.MATRIX);
				}

				// On failure the view keeps whatever it showed before.
				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
					
				}});
		}
		// Every path returns true. The bitmaps reach the views through the callbacks.
		return true;
	}

	/***********************************************************/

	/** Returns the number of images */
	public int getCount() {
		return pics.size();
	}

	/** Returns the item */
	public Object getItem(int position) {
		return pics.get(position);
	}

	/** Returns the item id */
	public long getItemId(int position) {
		return position;
	}

	/** Returns the ImageView */
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored. The slot stays null until createReflectedImages has run.
		return mImages[position];
	}

	/** Returns the size (0.0f to 1.0f) of the views 
	   * depending on the 'offset' to the center. */
	public float getScale(boolean focused, int offset) {     
		// Halves per step from the centre: offset 0 gives 1, 1 gives 0.5, 2 gives 0.25.
		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));   
	}
}
