/*
 * Base for every screen: onCreate gets the App's Engine and the stored user, then runs three
 * subclass hooks in a fixed order, initView, setListener and processLogic. It also supplies
 * toasts, a loading dialog built on first use, dialing, and the verification-code flow for screens
 * with a send-code button, which the nested TimeCount locks during the countdown.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.prisanex.kehu.App;
import cn.net.prisanex.kehu.engine.Engine;
import cn.net.prisanex.kehu.model.UserModel;
import cn.net.prisanex.kehu.utils.MD5;
import cn.net.prisanex.kehu.utils.SPUtils;
import cn.net.prisanex.kehu.utils.Util;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected App mApp;
	protected Engine mEngine;
	protected UserModel userModel;

	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = App.mApp;
		mEngine = mApp.getEngine();
		// readObject gives null when nothing is stored, so userModel stays null until a login
		// saves one; MainActivity relies on that null to route to login.
		userModel = (UserModel) SPUtils.readObject(mApp, "usermodel");
		// Views must exist before listeners attach, and both before processLogic starts requests
		// whose callbacks fill those views.
		initView(savedInstanceState);
		setListener();
		processLogic(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Read again on every resume so changes another screen saved, such as a new nickname, show
		// when the user comes back.
		userModel = (UserModel) SPUtils.readObject(mApp, "usermodel");
		super.onResume();
	}

	protected abstract void initView(Bundle savedInstanceState);

	protected abstract void setListener();

	protected abstract void processLogic(Bundle savedInstanceState);

	@SuppressWarnings("unchecked")
	protected <VT extends View> VT getViewById(int id) {
		return (VT) findViewById(id);
	}

	protected void showToast(String text) {
		// Uses the application context, so a toast still shows when the screen finishes right
		// after, as after a successful submit.
		Toast.makeText(mApp, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLoadingDialog() {
		// Built once per activity and reused on later calls.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setMessage("加载中…");
		}
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	protected void callTel(String tel) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/** Sends a new code to the number in mETTel, counting 60 s down on mTVSendIdenCode. */
	protected void sendIdenCode(EditText mETTel, TextView mTVSendIdenCode) {
		final String phone = mETTel.getText().toString().trim();
		if (!Util.isMobileNO(phone)) {
			showToast("请填写正确手机号");
			mETTel.requestFocus();
			return;
		}
		// nextInt(9000) gives 0 to 8999, so the code always has four digits, from 1000 to 9999;
		// for example 0 becomes 1000.
		String idencode = String.valueOf(new SecureRandom().nextInt(9000) + 1000);

		// The countdown starts before the request and runs the full 60 s whatever the server
		// answers.
		new TimeCount(mTVSendIdenCode, 60000, 1000).start();
		// sign is the MD5 hex of the phone, the fixed salt and the code, joined in that order.
		mEngine.sendIdenCode(idencode, phone, MD5.getMessageDigest((phone + "SIGN_SALT_PLACEHOLDER" + idencode).getBytes())).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (!response.isSuccessful()) {
					showToast("获取异常");
					return;
				}
				try {
					String result = response.body().string();
					JSONObject jObj = new JSONObject(result);
					int status = jObj.getInt("status");
					// The value is thrown away, but a missing msg key throws and lands in the
					// JSONException catch, so no toast shows.
					jObj.getString("msg");
					if (status == 200) {
						showToast("验证码已发送");
					} else if (status == 106) {
						showToast("加盟商不存在");
					} else if (status == 107) {
						showToast("发送失败，请重新获取");
					} else if (status == 100) {
						showToast("获取失败");
					} else {
						showToast("获取异常");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

			}
		});
	}

	static class TimeCount extends CountDownTimer {
		private final TextView mTVSendIdenCode;

		public TimeCount(TextView mTVSendIdenCode, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
			this.mTVSendIdenCode = mTVSendIdenCode;
		}

		@Override
		public void onFinish() {//计时完毕时触发
			// Makes the button clickable again only when the count ends; each onTick keeps it
			// locked until then.
			mTVSendIdenCode.setText("重新获取");
			mTVSendIdenCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			mTVSendIdenCode.setClickable(false);
			// Integer division rounds down, so 59400 ms left shows as 59s.
			mTVSendIdenCode.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
