/*
 * Runs the settings screen. On start it loads the customer-service number through
 * mEngine.getCharge and routes taps on its rows. processLogic fills mTVServiceTel asynchronously,
 * and the service row later dials whatever text that view holds when tapped, so a tap before the
 * reply arrives dials the layout's initial text. Most rows open WebViewActivity with "url" and
 * "title" extras. The price row also adds a "param" built from the stored "fid", and another row
 * opens PersonalActivity.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.prisanex.kehu.R;
import cn.net.prisanex.kehu.utils.SPUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity {
    ImageView mIVBack;

    LinearLayout mLLAbout;

    LinearLayout mLLInsurance;

    LinearLayout mLLLicence;

    LinearLayout mLLPartner;

    LinearLayout mLLPercent;

    LinearLayout mLLPrice;

    LinearLayout mLLServiceTel;

    TextView mTVServiceTel;

    TextView mTVTitle;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be set before getViewById, which resolves ids against it.
        setContentView(R.layout.activity_setting);
        this.mIVBack = getViewById(R.id.back);
        this.mTVTitle = getViewById(R.id.title);
        this.mTVTitle.setText("设置");
        this.mLLPrice = getViewById(R.id.setting_ll_price);
        this.mLLInsurance = getViewById(R.id.setting_ll_insurance);
        this.mLLPartner = getViewById(R.id.setting_ll_partner);
        this.mLLLicence = getViewById(R.id.setting_ll_licence);
        this.mLLServiceTel = getViewById(R.id.setting_ll_serviceTel);
        this.mTVServiceTel = getViewById(R.id.setting_tv_tel);
        this.mLLPercent = getViewById(R.id.setting_ll_percent);
        this.mLLAbout = getViewById(R.id.setting_ll_about);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // userModel.getUser_id() is read directly here, so this relies on a user model being
        // present when the screen starts, unlike the price row, which checks for null.
        mEngine.getCharge(userModel.getUser_id()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    showToast("获取客服热线异常");
                    return;
                }
                try {
                    String result = response.body().string();
                    JSONObject jObj = new JSONObject(result);
                    int status = jObj.getInt("status");
                    // The result is unused, but a missing "msg" throws JSONException and skips
                    // both branches, leaving the number unset with no toast.
                    jObj.getString("msg");
                    if (status == 200) {
                        // Only status 200 reads result.kf_tel; every other status gets the same
                        // toast as an HTTP failure.
                        JSONObject json = jObj.getJSONObject("result");
                        mTVServiceTel.setText(json.getString("kf_tel"));
                    }else{
                        showToast("获取客服热线异常");
                    }
                } catch (IOException e) {
                    // On IO or parse failure the number view keeps its previous text.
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
        // Every row uses the activity as listener, so onClick must have a case for each id.
        this.mIVBack.setOnClickListener(this);
        this.mLLPrice.setOnClickListener(this);
        this.mLLInsurance.setOnClickListener(this);
        this.mLLPartner.setOnClickListener(this);
        this.mLLLicence.setOnClickListener(this);
        this.mLLServiceTel.setOnClickListener(this);
        this.mLLPercent.setOnClickListener(this);
        this.mLLAbout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unlisted ids fall to default and are ignored.
        switch (v.getId()) {
            default:
                return;
            case R.id.setting_ll_price:
                // With no userModel the page opens with an empty "param". Otherwise it is "fid="
                // plus the stored value, for example "fid=-1" when nothing is saved.
                String mParam = "";
                if (userModel!=null)
                    mParam = ("fid=" + SPUtils.get(mApp, "fid", "-1"));
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("url", "http://www.service.example/index.php/Api/Static/price").putExtra("param", mParam).putExtra("title", "价格表"));
                return;
            case R.id.setting_ll_insurance:
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("url", "http://www.service.example/index.php/Api/Static/insurance").putExtra("title", "保险"));
                return;
            case R.id.setting_ll_partner:
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("url", "http://www.service.example/index.php/Api/Static/explanation").putExtra("title", "合作伙伴说明"));
                return;
            case R.id.setting_ll_licence:
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("url", "http://www.service.example/index.php/Api/Static/rule_android").putExtra("title", "协议规则"));
                return;
            case R.id.setting_ll_serviceTel:
                // Dials the displayed text through the inherited callTel, so it depends on the
                // getCharge reply having arrived.
                callTel(this.mTVServiceTel.getText().toString());
                return;
            case R.id.setting_ll_percent:
                startActivity(new Intent(this.mApp, PersonalActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                return;
            case R.id.setting_ll_about:
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("url", "http://www.service.example/index.php/Api/Static/about").putExtra("title", "关于我们"));
                return;
            case R.id.back:
                finish();
                return;
        }
    }
}
