/*
 * Shows a congratulation message passed in as an extra and returns RESULT_OK to the caller when
 * the OK button is pressed.
 */
package com.norvefen.congrats;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.arema.apps.R;
import com.norvefen.util.ActivityHelper;
import com.norvefen.util.AppUtils;
import com.norvefen.util.ViewUtils;

public class Congrats extends Activity {

	public static final int REQUEST_CODE = ActivityHelper.classTagKey(Congrats.class, "1");
	public static final String EXTRA_MESSAGE = Congrats.class.getName() + 2;

	private View.OnClickListener okListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// RESULT_OK is set before finish so that it reaches the caller's onActivityResult.
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_congrats_view);

		AppUtils.lockOrientation(this);

		String msg = ActivityHelper.getExtra(this, EXTRA_MESSAGE, String.class);

		// With no content view, neither the text nor the OK listener is set, so RESULT_OK is never
		// returned from this screen.
		ViewGroup root = ViewUtils.getContentView(this);
		if (root != null) {
			ViewUtils.setText(root, R.id.txtCongrats, msg);
			ViewUtils.setClickListener(root, R.id.btnOK, okListener);
		}
	}
}
