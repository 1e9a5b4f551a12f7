/*
 * Sets up process-wide state when the app starts: a static handle to itself, one Engine shared by
 * every screen, and a stored fid value.
 */
package cn.net.prisanex.kehu;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.net.prisanex.kehu.engine.Engine;
import cn.net.prisanex.kehu.utils.SPUtils;

import retrofit2.Retrofit;

public class App extends Application {

	public static App mApp;

	private Engine mEngine;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;

		final Handler handler = new Handler(Looper.getMainLooper());
		// Callbacks are posted to the main looper so handlers can touch views directly, and a
		// system property can override the base URL.
		mEngine = new Retrofit.Builder()
				.baseUrl(System.getProperty("kehu.api", "http://www.service.example/index.php/"))
				.callbackExecutor(handler::post)
				.build()
				.create(Engine.class);

		SPUtils.put(this, "fid", getString(R.string.fid));
	}

	public Engine getEngine() {
		return mEngine;
	}
}
