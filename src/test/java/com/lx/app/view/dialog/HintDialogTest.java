package com.lx.app.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lx.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintDialogTest {

	@Test
	public void showsTitleMessageAndNegativeButtonFromItsLayout() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] clicked = {-1};
		HintDialog dialog = new HintDialog(activity).setTitle("提示").setMsg("确定退出？")
				.setNegativeButton("取消", (d, which) -> clicked[0] = which);
		dialog.show();

		assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("确定退出？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		Button negative = (Button) dialog.findViewById(R.id.negativeButton);
		assertNotNull(negative);
		assertEquals(View.VISIBLE, negative.getVisibility());
		negative.performClick();
		assertEquals(HintDialog.BUTTON_NEGATIVE, clicked[0]);
	}
}
