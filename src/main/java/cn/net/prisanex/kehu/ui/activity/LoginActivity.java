/*
 * Signs a user in by checking the typed mobile number and password, then sending them to
 * mEngine.login with a stored channel id and a salted digest, and reading the JSON reply
 * asynchronously. Status 200 saves the parsed user under "usermodel" and closes the screen; any
 * other status only shows a message. The forgot-password and register links open their own
 * screens, and mInstants points at the most recently created instance.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.prisanex.kehu.R;
import cn.net.prisanex.kehu.listener.MyDigitsKeyListener;
import cn.net.prisanex.kehu.utils.GsonUtil;
import cn.net.prisanex.kehu.utils.MD5;
import cn.net.prisanex.kehu.utils.SPUtils;
import cn.net.prisanex.kehu.utils.Util;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

	/**
	 * Assigned in initView and stays null until that first runs.
	 */
	public static LoginActivity mInstants=null;
	
	EditText mETUName;
	EditText mETUPwd;

	TextView mTVForgetPwd;
	TextView mTVLogin;
	TextView mTVReg;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);

		mInstants=this;
		
		mETUName=getViewById(R.id.login_et_uname);
		// Both fields get a 20dp-square left icon; setBounds is required because
		// setCompoundDrawables draws with the bounds the drawable already has.
		Drawable drawableU=getResources().getDrawable(R.mipmap.user);
		drawableU.setBounds(0, 0, Util.dip2px(mApp,20), Util.dip2px(mApp, 20));
		mETUName.setCompoundDrawables(drawableU, null, null, null);
		
		mETUPwd=getViewById(R.id.login_et_upwd);
		Drawable drawableP=getResources().getDrawable(R.mipmap.pwd);
		drawableP.setBounds(0, 0, Util.dip2px(mApp,20), Util.dip2px(mApp, 20));
		mETUPwd.setCompoundDrawables(drawableP, null, null, null);

		mTVForgetPwd=getViewById(R.id.login_tv_fpwd);
		mTVLogin=getViewById(R.id.login_tv_login);
		mTVReg=getViewById(R.id.login_tv_reg);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	@Override
	protected void setListener() {

		mTVForgetPwd.setOnClickListener(this);
		mTVLogin.setOnClickListener(this);
		mTVReg.setOnClickListener(this);
		mETUName.setKeyListener(new MyDigitsKeyListener(mApp));
		mETUPwd.setKeyListener(new MyDigitsKeyListener(mApp));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tv_fpwd://忘记密码
			startActivity(new Intent(mApp,ForgetPwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.login_tv_login://登录
			{
				// Both values are trimmed, so input of only spaces counts as empty. Each failed
				// check shows a toast, focuses the offending field and breaks out of the switch
				// without sending anything.
				String uname=mETUName.getText().toString().trim();
				String upwd=mETUPwd.getText().toString().trim();
				
				if(uname==null||uname.equals("")){
					showToast("用户名不能为空");
					mETUName.requestFocus();
					break;
				}
				
				if(!Util.isMobileNO(uname)){
					showToast("用户名不正确");
					mETUName.requestFocus();
					break;
				}

				if(upwd==null||upwd.equals("")){
					showToast("密码不能为空");
					mETUPwd.requestFocus();
					break;
				}
				
				// Passwords of four characters or fewer are rejected before any request is made.
				if(upwd.length()<5){
					showToast("密码长度必须是5-12位");
					mETUPwd.requestFocus();
					break;
				}
				
				// The sign argument is the digest of the username, a fixed salt and the password
				// joined in that order, e.g. "13800000000" + salt + "abcde". The channel id comes
				// from SPUtils, with "-1" passed as the default.
				mEngine
				.login(uname, upwd, String.valueOf(SPUtils.get(mApp, "channelid", "-1")), MD5.getMessageDigest((uname+"SIGN_SALT_PLACEHOLDER"+upwd).getBytes()))
				.enqueue(new Callback<ResponseBody>() {

					@Override
					public void onResponse(Call<ResponseBody> call,
							Response<ResponseBody> response) {
						// A non-2xx HTTP status is handled before the body is read. I/O and parse
						// errors below are only logged, so the user sees no message for them.
						if (!response.isSuccessful()) {
							showToast("登录异常");
							return;
						}
						try {
							String body=response.body().string();
							JSONObject obj=new JSONObject(body);
							int status=obj.getInt("status");
							String msg=obj.getString("msg");
							if (status==200) {//登录成功
								showToast("登录成功");
								
								// The "result" member is converted by GsonUtil and saved under
								// "usermodel" before the screen closes.
								SPUtils.saveObject(mApp, "usermodel", GsonUtil.jsonToUserBean(obj.getString("result")));
								finish();
							}else if (status==1080) {
								showToast("用户不存在");
							}else if (status==1081) {
								showToast("用户名或密码不正确");
							}else if (status==106) {
								showToast("加盟商不存在");
							}else if (status==100) {
								showToast("登录失败");
							}else {
								showToast("登录异常");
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
			break;
		case R.id.login_tv_reg://注册
			startActivity(new Intent(mApp,RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		default:
			break;
		}
	}

}
