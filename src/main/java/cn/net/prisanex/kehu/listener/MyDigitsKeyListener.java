/*
 * Limits typed characters to those in the digits string resource, and reports a plain text input
 * type rather than DigitsKeyListener's numeric one.
 */
package cn.net.prisanex.kehu.listener;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;

import cn.net.prisanex.kehu.R;

public class MyDigitsKeyListener extends DigitsKeyListener {

	private final char[] mAccepted;

	public MyDigitsKeyListener(Context context) {
		mAccepted = context.getString(R.string.digits).toCharArray();
	}

	@Override
	protected char[] getAcceptedChars() {
		return mAccepted;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}
}
