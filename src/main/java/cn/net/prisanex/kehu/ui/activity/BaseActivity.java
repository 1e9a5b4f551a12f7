package cn.net.prisanex.kehu.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.net.prisanex.kehu.App;
import cn.net.prisanex.kehu.engine.Engine;
import cn.net.prisanex.kehu.model.UserModel;
import cn.net.prisanex.kehu.utils.SPUtils;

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
		userModel = (UserModel) SPUtils.readObject(mApp, "usermodel");
		initView(savedInstanceState);
		setListener();
		processLogic(savedInstanceState);
	}

	@Override
	protected void onResume() {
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
		Toast.makeText(mApp, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLoadingDialog() {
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
}
