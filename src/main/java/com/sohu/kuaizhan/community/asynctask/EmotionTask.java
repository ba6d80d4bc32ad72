/*
 * Turns a string into styled text off the main thread and shows it in a view: the constructor
 * reads the view's text size, doInBackground passes the context, the first parameter and that size
 * to EmotionUtil.replace, and onPostExecute sets the result on the view.
 */
package com.sohu.kuaizhan.community.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import com.sohu.kuaizhan.community.util.EmotionUtil;

public class EmotionTask extends AsyncTask<String, Void, CharSequence> {
	float emotionSize;
	Context context;
	Object object;

	public EmotionTask(Context context, Object object) {
		super();
		this.context = context;
		this.object = object;
		// Read once, here; it is 0 if the object is not a TextView or EditText.
		this.emotionSize = getEmotionSize(object);
	}

	public float getEmotionSize(Object object) {
		float emotionSize = 0.0f;
		if (object instanceof TextView) {
			TextView textView = (TextView) object;
			emotionSize = textView.getTextSize();
		} else if (object instanceof EditText) {
			EditText editText = (EditText) object;
			emotionSize = editText.getTextSize();
		}
		return emotionSize;
	}

	@Override
	protected CharSequence doInBackground(String... params) {
		// Only params[0] is converted, and the size is truncated, so a 42.7 px text size is passed
		// as 42.
		return EmotionUtil.replace(context, params[0], (int) emotionSize);
	}

	@Override
	protected void onPostExecute(CharSequence result) {
		if (object instanceof TextView) {
			TextView textView = (TextView) object;
			textView.setText(result);
		} else if (object instanceof EditText) {
			EditText editText = (EditText) object;
			editText.setText(result);
			editText.setSelection(editText.length() - 1);
		}
	}
}
