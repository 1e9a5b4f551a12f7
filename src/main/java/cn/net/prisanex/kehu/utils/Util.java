/*
 * Converts dp to pixels with rounding, so 10 dp at density 1.5 gives 15, and checks 11-digit
 * mobile numbers.
 */
package cn.net.prisanex.kehu.utils;

import android.content.Context;

public class Util {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
