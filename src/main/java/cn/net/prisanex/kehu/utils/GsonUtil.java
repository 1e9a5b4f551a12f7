/*
 * Uses one shared Gson to turn server JSON into a UserModel, matching keys to field names, or into
 * a TreeMap of untyped values sorted by key.
 */
package cn.net.prisanex.kehu.utils;

import cn.net.prisanex.kehu.model.UserModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

public class GsonUtil {

	private static final Gson gson = new Gson();

	public static UserModel jsonToUserBean(String json) {
		return gson.fromJson(json, UserModel.class);
	}

	public static TreeMap<String, Object> jsonToTreeMap(String json) {
		return gson.fromJson(json, new TypeToken<TreeMap<String, Object>>() {}.getType());
	}
}
