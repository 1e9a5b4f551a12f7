/*
 * Stores every value as a string in the private kehu preferences file. saveObject and readObject
 * add Java serialization and Base64 on top, so a whole object such as UserModel is kept as one
 * string.
 */
package cn.net.prisanex.kehu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SPUtils {

	private static final String FILE_NAME = "kehu";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object object) {
		// Values pass through String.valueOf, so a null becomes the text null and numbers come
		// back as strings.
		sp(context).edit().putString(key, String.valueOf(object)).apply();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		return sp(context).getString(key, String.valueOf(defaultObject));
	}

	public static void saveObject(Context context, String key, Object object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.close();
			// apply() writes to disk in the background, but later reads in the same process
			// already see the new value.
			put(context, key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Object readObject(Context context, String key) {
		String str = (String) get(context, key, "");
		// A missing key gives the empty default, which is returned as null; data that cannot be
		// decoded is logged and also returned as null.
		if (str.isEmpty()) {
			return null;
		}
		try {
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT))).readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
