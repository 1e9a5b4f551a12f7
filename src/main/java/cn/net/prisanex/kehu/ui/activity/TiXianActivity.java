/*
 * Withdrawal screen. On creation it shows the stored alipay account and fetches the current
 * commission through getUserMoney. Submit checks the amount's format and that an account is set,
 * then calls tiXian and closes on success. Whether the amount exceeds the commission is decided
 * only by the server, which answers 202.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class TiXianActivity extends BaseActivity {

	ImageView mIVBack;

	TextView mTVTitle;

	TextView mTVMoney;
	TextView mTVZFB;
	EditText mETMoney;
	TextView mTVSub;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tixian);

		mIVBack=getViewById(R.id.back);

		mTVTitle=getViewById(R.id.title);
		mTVTitle.setText("提现");

		mTVMoney=getViewById(R.id.tixian_tv_money);
		mTVZFB=getViewById(R.id.tixian_tv_zfb);
		mETMoney=getViewById(R.id.tixian_et_money);
		mTVSub=getViewById(R.id.tixian_tv_sub);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		// Comes from the userModel loaded before processLogic ran, and is not shown again on
		// resume.
		mTVZFB.setText(userModel.getAlipay());
		mEngine.getUserMoney(userModel.getUser_id(), MD5.getMessageDigest((userModel.getUser_id()+"SIGN_SALT_PLACEHOLDER").getBytes()))
		.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call,
					Response<ResponseBody> response) {
				if (!response.isSuccessful()) {
					showToast("请求失败");
					return;
				}
				try {
					JSONObject obj=new JSONObject(response.body().string());
					if (obj.getInt("status")==200) {
						// Uses the same getUserMoney answer as DepositActivity but reads its
						// commission field.
						mTVMoney.setText(obj.getJSONObject("result").getString("commission")+"元");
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
		mTVSub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tixian_tv_sub:
			{
				String money=mETMoney.getText().toString().trim();

				// Accepts digits with at most two decimals and refuses zero: 0 fails the positive
				// check, 28.5 and 128.51 pass, and 1.234 and .5 fail the pattern.
				if (!money.matches("\\d+(\\.\\d{1,2})?")||Double.parseDouble(money)<=0) {
					showToast("请输入正确金额");
					mETMoney.requestFocus();
					break;
				}

				// Runs after the amount check, so an invalid amount is reported first.
				if (userModel.getAlipay()==null||userModel.getAlipay().equals("")) {
					showToast("请先设置支付宝账号");
					break;
				}

				// money is sent as the typed string and goes into the sign after user_id and the
				// fixed salt, so 28.5 and 28.50 give different hashes.
				mEngine.tiXian(userModel.getUser_id(), money, MD5.getMessageDigest((userModel.getUser_id()+"SIGN_SALT_PLACEHOLDER"+money).getBytes()))
				.enqueue(new Callback<ResponseBody>() {

					@Override
					public void onResponse(Call<ResponseBody> call,
							Response<ResponseBody> response) {
						if (!response.isSuccessful()) {
							showToast("提现异常");
							return;
						}
						try {
							int status=new JSONObject(response.body().string()).getInt("status");
							if (status==200) {
								showToast("提现成功");
								finish();
							}else if (status==202) {
								showToast("提现金额超出佣金");
							}else if (status==201) {
								showToast("用户不存在");
							}else if (status==100) {
								showToast("提现失败");
							}else {
								showToast("提现异常");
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
		}
	}

}
