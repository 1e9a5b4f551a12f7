/*
 * Edits the registration form: it gathers phone, SMS code, username, password with confirmation
 * and the mETZFB text, checks them locally, and sends them to mEngine.register. initView binds
 * every widget, setListener sends four of them to onClick, and onClick picks an action by view id.
 * The back button closes the screen, the code button calls the inherited sendIdenCode, and the
 * licence text opens a web page. The register button validates the fields and then makes the
 * request. On status 200 the returned user is stored under "usermodel", and this screen is closed
 * along with any login screen held in LoginActivity.mInstants.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.prisanex.kehu.R;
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

public class RegisterActivity extends BaseActivity {

    /**
     * Must be checked before any register request is sent; it is tested ahead of every field
     * check.
     */
    CheckBox mCBLic;

    EditText mETConfirmPwd;

    EditText mETIdenCode;

    EditText mETPwd;

    EditText mETTel;

    EditText mETUName;

    /**
     * Read and sent to register with no local validation.
     */
    EditText mETZFB;

    ImageView mIVBack;

    TextView mTVLic;

    TextView mTVReg;

    TextView mTVSendIdenCode;

    TextView mTVTitle;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be set before the getViewById lookups, since they resolve ids against
        // it.
        setContentView(R.layout.activity_reg);
        this.mIVBack = getViewById(R.id.back);
        this.mTVTitle = getViewById(R.id.title);
        this.mTVTitle.setText("注册");
        this.mETTel = getViewById(R.id.reg_et_tel);
        this.mETIdenCode = getViewById(R.id.reg_et_idencode);
        this.mTVSendIdenCode = getViewById(R.id.reg_tv_sendidencode);
        this.mETUName = getViewById(R.id.reg_et_uname);
        this.mETPwd = getViewById(R.id.reg_et_pwd);
        this.mETConfirmPwd = getViewById(R.id.reg_et_confirmpwd);
        this.mETZFB = getViewById(R.id.reg_et_zfb);
        this.mCBLic = getViewById(R.id.reg_cb_lic);
        this.mTVLic = getViewById(R.id.reg_tv_lic);
        this.mTVReg = getViewById(R.id.reg_tv_reg);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
        // The activity is the listener for all four views, so these fields must already be bound
        // by initView or these calls throw a NullPointerException.
        this.mTVSendIdenCode.setOnClickListener(this);
        this.mIVBack.setOnClickListener(this);
        this.mTVLic.setOnClickListener(this);
        this.mTVReg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall to default and are ignored; each case returns instead of breaking.
        switch (v.getId()) {
            default:
                return;
            case R.id.back:
                finish();
                return;
            case R.id.reg_tv_sendidencode:
                sendIdenCode(mETTel, mTVSendIdenCode);
                return;
            case R.id.reg_tv_lic:
                // REORDER_TO_FRONT brings an existing WebViewActivity forward rather than stacking
                // a new copy; "flag" 1 and "title" are read by that screen.
                startActivity(new Intent(mApp, WebViewActivity.class).putExtra("flag", 1).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("url", "http://www.service.example/index.php/Api/Static/rule_android").putExtra("title", "协议规则"));
                return;
            case R.id.reg_tv_reg:
                if (!mCBLic.isChecked()) {
                    showToast("注册需要先同意“示例出行”相关协议。");
                    return;
                }

                final String tel = this.mETTel.getText().toString().trim();
                final String uname = this.mETUName.getText().toString().trim();
                final String pwd = this.mETPwd.getText().toString().trim();
                final String confirmPwd = this.mETConfirmPwd.getText().toString().trim();
                final String idenCode = this.mETIdenCode.getText().toString().trim();
                // The signature is the MD5 digest of phone, a fixed salt, code and password joined
                // in that order, all trimmed, so surrounding spaces typed by the user do not
                // change it.
                String secretkey = MD5.getMessageDigest((tel + "SIGN_SALT_PLACEHOLDER" + idenCode + pwd).getBytes());

                String zfb = this.mETZFB.getText().toString().trim();

                // SPUtils returns "-1" when no "channelid" is stored; String.valueOf turns
                // whatever object comes back into text.
                String device = String.valueOf(SPUtils.get(mApp, "channelid", "-1"));

                // Checks run as phone empty, phone format, password empty, then confirmation; the
                // first failure shows a toast, focuses that field and stops. The null tests cannot
                // be true after toString().trim(). Username and SMS code are not checked here.
                if ((tel == null) || (tel.equals(""))) {
                    showToast("手机号码不能为空");
                    mETTel.requestFocus();
                    return;
                }
                if (!Util.isMobileNO(tel)) {
                    showToast("手机号码格式不正确");
                    mETTel.requestFocus();
                    return;
                }
                if ((pwd == null) || (pwd.equals(""))) {
                    showToast("密码不能为空");
                    mETPwd.requestFocus();
                    return;
                }
                // An empty confirmation gets the same mismatch message as a differing one.
                if ((confirmPwd == null) || (confirmPwd.equals(""))
                        || (!TextUtils.equals(pwd, confirmPwd))) {
                    showToast("两次密码不一致");
                    mETConfirmPwd.requestFocus();
                    return;
                }
                // enqueue is asynchronous; Retrofit on Android delivers the callback on the main
                // thread by default, which is what lets it call showToast and finish directly.
                mEngine.register(tel, pwd, uname, idenCode, zfb, device, secretkey).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A non-2xx HTTP reply ends here. Application errors instead arrive as a
                        // "status" field inside a successful body.
                        if (!response.isSuccessful()) {
                            showToast("注册异常");
                            return;
                        }
                        try {
                            String result = response.body().string();
                            JSONObject jObj = new JSONObject(result);
                            int status = jObj.getInt("status");
                            // The value is discarded, but getString throws JSONException when
                            // "msg" is absent, so such a body skips every branch below and shows
                            // no toast.
                            jObj.getString("msg");
                            if (status == 200) {
                                showToast("注册成功");
                                // GsonUtil converts the "result" field into the user bean saved
                                // under "usermodel", the key the nickname and account screens
                                // rewrite.
                                SPUtils.saveObject(mApp, "usermodel", GsonUtil.jsonToUserBean(jObj.getString("result")));

                                finish();
                                // The login screen is closed too, so the user is not returned to
                                // it after registering.
                                if (LoginActivity.mInstants != null)
                                    LoginActivity.mInstants.finish();
                            } else if (status == 101) {
                                showToast("手机号与短信验证码不匹配");
                            } else if (status == 102) {
                                showToast("手机号已被注册");
                            } else if (status == 106) {
                                showToast("加盟商不存在");
                            } else if (status == 201) {
                                showToast("验证码已失效");
                            } else if (status == 202) {
                                showToast("验证码发送失败");
                            } else if (status == 203) {
                                showToast("验证码未发送");
                            } else if (status == 205) {
                                showToast("手机号已被注册");
                            } else if (status == 100) {
                                showToast("注册失败");
                            } else {
                                showToast("注册异常");
                            }
                        } catch (IOException e) {
                            // IO and parse failures are only logged; the user gets no message.
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
                return;
        }
    }
}
