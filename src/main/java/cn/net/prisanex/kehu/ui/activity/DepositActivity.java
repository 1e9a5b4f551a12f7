/*
 * Shows the user's frozen deposit and current balance. processLogic calls getUserMoney once on
 * creation and writes the two amounts, each followed by 元, into the views found in initView. Back
 * only finishes the screen.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.prisanex.kehu.R;
import cn.net.prisanex.kehu.utils.MD5;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepositActivity extends BaseActivity {

	ImageView mIVBack;

	TextView mTVTitle;

	TextView mTVDeposit;
	TextView mTVMoney;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_deposit);

		mIVBack=getViewById(R.id.back);

		mTVTitle=getViewById(R.id.title);
		mTVTitle.setText("押金");

		mTVDeposit=getViewById(R.id.deposit_tv_deposit);
		mTVMoney=getViewById(R.id.deposit_tv_money);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		// userModel is used without a null check, so a user must already be saved; sign is the MD5
		// hex of user_id followed by the fixed salt.
		mEngine.getUserMoney(userModel.getUser_id(), MD5.getMessageDigest((userModel.getUser_id()+"SIGN_SALT_PLACEHOLDER").getBytes()))
		.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call,
					Response<ResponseBody> response) {
				// A non-2xx HTTP answer and any unknown status both end in the same 请求失败 toast.
				if (!response.isSuccessful()) {
					showToast("请求失败");
					return;
				}
				try {
					JSONObject obj=new JSONObject(response.body().string());
					int status=obj.getInt("status");
					if (status==200) {
						JSONObject res=obj.getJSONObject("result");
						// The server's strings are shown as they arrive, so a frozen_money of
						// 300.00 appears as 300.00元.
						mTVDeposit.setText(res.getString("frozen_money")+"元");
						mTVMoney.setText(res.getString("user_money")+"元");
					}else if (status==201) {
						showToast("用户不存在");
					}else {
						showToast("请求失败");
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

	@Override
	protected void setListener() {
		mIVBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.back) {
			finish();
		}
	}

}
