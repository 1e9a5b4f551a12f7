/*
 * Home menu: each of the four entries opens its own screen, but while no user is stored every tap
 * opens the login screen instead.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.net.prisanex.kehu.R;

public class MainActivity extends BaseActivity {

	TextView mTVLogin;
	TextView mTVAccount;
	TextView mTVSetting;
	TextView mTVEnroll;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);

		mTVLogin=getViewById(R.id.main_tv_login);
		mTVAccount=getViewById(R.id.main_tv_account);
		mTVSetting=getViewById(R.id.main_tv_setting);
		mTVEnroll=getViewById(R.id.main_tv_enroll);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	@Override
	protected void setListener() {
		mTVLogin.setOnClickListener(this);
		mTVAccount.setOnClickListener(this);
		mTVSetting.setOnClickListener(this);
		mTVEnroll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.main_tv_account://我的账户
			target=MyAccountActivity.class;
			break;
		case R.id.main_tv_setting://设置
			target=SettingActivity.class;
			break;
		case R.id.main_tv_enroll://司机报名
			target=EnrollActivity.class;
			break;
		// The login entry and any unlisted id fall through to this case.
		default://登录
			target=LoginActivity.class;
			break;
		}
		// This check overrides the target chosen above; tapping the account entry with userModel
		// null opens LoginActivity.
		if (userModel==null) {
			target=LoginActivity.class;
		}
		// REORDER_TO_FRONT brings an existing instance of the target to the front instead of
		// stacking a new copy.
		startActivity(new Intent(mApp,target).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

}
