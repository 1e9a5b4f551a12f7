/*
 * Shows the account screen. Each time it resumes with a user loaded, it requests the user's
 * balances through mEngine.getUserMoney and displays the commission amount. The rows open the
 * deposit, withdrawal and invoice screens, and the back icon closes it.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MyAccountActivity extends BaseActivity {

	ImageView mIVBack;
	
	TextView mTVTitle;

	LinearLayout mLLDeposit;
	LinearLayout mLLMoney;
	LinearLayout mLLTiXian;
	LinearLayout mLLInvoice;
	
	TextView mTVMoney;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myaccount);

		mIVBack=getViewById(R.id.back);

		mTVTitle=getViewById(R.id.title);
		mTVTitle.setText("我的账户");
		
		mLLDeposit=getViewById(R.id.myaccount_ll_deposit);
		mLLMoney=getViewById(R.id.myaccount_ll_money);
		mLLTiXian=getViewById(R.id.myaccount_ll_tixian);
		mLLInvoice=getViewById(R.id.myaccount_ll_invoice);
		
		mTVMoney=getViewById(R.id.myaccount_tv_money);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	@Override
	protected void setListener() {
		mIVBack.setOnClickListener(this);
		mLLDeposit.setOnClickListener(this);
		mLLMoney.setOnClickListener(this);
		mLLTiXian.setOnClickListener(this);
		mLLInvoice.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Running in onResume refreshes the figure whenever the user comes back from the screens
		// opened below. With no userModel nothing is requested, and the amount keeps its layout
		// text.
		if (userModel!=null) {
			// The sign is the digest of the user id followed by a fixed salt.
			mEngine.getUserMoney(userModel.getUser_id(), MD5.getMessageDigest((userModel.getUser_id()+"SIGN_SALT_PLACEHOLDER").getBytes()))
			.enqueue(new Callback<ResponseBody>() {

				@Override
				public void onResponse(Call<ResponseBody> call,
						Response<ResponseBody> response) {
					
					if (!response.isSuccessful()) {
						showToast("请求异常");
						return;
					}
					try {
						String body=response.body().string();
						JSONObject obj=new JSONObject(body);
						int status=obj.getInt("status");
						String msg=obj.getString("msg");
						
						if (status==200) {
							JSONObject res=obj.getJSONObject("result");
							
							// getString throws JSONException if any of the three keys is absent;
							// that is caught below, so the amount stays unchanged.
							String u_money=res.getString("user_money");
							String c_money=res.getString("commission");
							String f_money=res.getString("frozen_money");
							
							// An empty commission string leaves the previous text; otherwise, e.g.
							// "12.50" is shown as "12.50元".
							if (c_money.length()>0) {
								mTVMoney.setText(c_money+"元");
							}
						}else if (status==201) {
							showToast("用户不存在");
						}else if (status==100) {
							showToast("请求失败");
						}else {
							showToast("请求异常");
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
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myaccount_ll_deposit:
			// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target screen
			// forward instead of stacking a new one.
			startActivity(new Intent(mApp,DepositActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.myaccount_ll_tixian:
			startActivity(new Intent(mApp,TiXianActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			break;
		case R.id.myaccount_ll_invoice:
			// The invoice request page opens in WebViewActivity, which receives the address in
			// "url" and the heading in "title".
			startActivity(new Intent(mApp,WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("url", "http://www.invoice-portal.example/index.php/Api/Static/sqfp").putExtra("title", "申请发票"));
			break;
		case R.id.back:
			finish();
			break;
		}
	}

}
