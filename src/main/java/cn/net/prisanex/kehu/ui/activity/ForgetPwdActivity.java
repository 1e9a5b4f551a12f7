/*
 * Resets a forgotten password from one screen in two steps. The send-code button reuses
 * BaseActivity.sendIdenCode with the phone field and its countdown label. Submit checks the four
 * fields locally in a fixed order, stops at the first failure and focuses that field, and only
 * then calls forgetPwd. A 200 answer closes the screen, each other status has its own toast, and
 * processLogic loads nothing.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.prisanex.kehu.R;
import cn.net.prisanex.kehu.utils.MD5;
import cn.net.prisanex.kehu.utils.Util;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPwdActivity extends BaseActivity {

    ImageView mIVBack;

    TextView mTVTitle;

    EditText mETTel;

    EditText mETIdenCode;

    TextView mTVSendIdenCode;

    EditText mETPwd;

    EditText mETConfirmPwd;

    TextView mTVSub;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forgetpwd);
        this.mIVBack = getViewById(R.id.back);
        this.mTVTitle = getViewById(R.id.title);
        this.mTVTitle.setText("忘记密码");
        this.mETTel = getViewById(R.id.fpwd_et_tel);
        this.mETIdenCode = getViewById(R.id.fpwd_et_idencode);
        this.mTVSendIdenCode = getViewById(R.id.fpwd_tv_sendidencode);
        this.mETPwd = getViewById(R.id.fpwd_et_pwd);
        this.mETConfirmPwd = getViewById(R.id.fpwd_et_confirmpwd);
        this.mTVSub = getViewById(R.id.fpwd_tv_sub);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
        this.mIVBack.setOnClickListener(this);
        this.mTVSendIdenCode.setOnClickListener(this);
        this.mTVSub.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // default comes first, but Java matches cases by value, so only ids not listed here reach
        // it.
        switch (v.getId()) {
            default:
                return;
            case R.id.back:
                finish();
                return;
            case R.id.fpwd_tv_sendidencode:
                sendIdenCode(mETTel, mTVSendIdenCode);
                return;
            case R.id.fpwd_tv_sub:
                // All four inputs are trimmed, so spaces around the password are dropped before
                // the length and match checks and before it is sent.
                final String tel = this.mETTel.getText().toString().trim();
                final String pwd = this.mETPwd.getText().toString().trim();
                final String confirmPwd = this.mETConfirmPwd.getText().toString().trim();
                final String idenCode = this.mETIdenCode.getText().toString().trim();

                // isMobileNO wants 11 digits that start with 1 and then 3 to 9; a ten-digit number
                // fails here.
                if (!Util.isMobileNO(tel)) {
                    showToast("手机号码格式不正确");
                    mETTel.requestFocus();
                    return;
                }
                // Only emptiness is checked; whether the code is right is left to the server,
                // which answers 101 for a mismatch.
                if (idenCode.equals("")) {
                    showToast("验证码不能为空");
                    mETIdenCode.requestFocus();
                    return;
                }
                // Only the minimum is checked here: abcd with 4 characters is refused and abcde
                // passes.
                if (pwd.length() < 5) {
                    showToast("密码长度必须是5-12位");
                    mETPwd.requestFocus();
                    return;
                }
                // Both sides are non-null trimmed strings, and TextUtils.equals compares their
                // contents.
                if (!TextUtils.equals(pwd, confirmPwd)) {
                    showToast("两次密码不一致");
                    mETConfirmPwd.requestFocus();
                    return;
                }
                // sign is the MD5 hex of tel, the fixed salt, the code and the new password joined
                // in that order, so changing any one of them changes the hash.
                mEngine.forgetPwd(tel, idenCode, pwd, MD5.getMessageDigest((tel + "SIGN_SALT_PLACEHOLDER" + idenCode + pwd).getBytes())).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            showToast("重置异常");
                            return;
                        }
                        try {
                            // Only status is read; a body that is not JSON or has no status goes
                            // to the JSONException catch with no toast.
                            int status = new JSONObject(response.body().string()).getInt("status");
                            if (status == 200) {
                                showToast("密码已重置");
                                // The toast is queued first and uses the application context, so
                                // it still appears after finish().
                                finish();
                            } else if (status == 101) {
                                showToast("手机号与短信验证码不匹配");
                            } else if (status == 1080) {
                                showToast("用户不存在");
                            } else if (status == 201) {
                                showToast("验证码已失效");
                            } else if (status == 203) {
                                showToast("验证码未发送");
                            } else if (status == 100) {
                                showToast("重置失败");
                            } else {
                                showToast("重置异常");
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
                return;
        }
    }
}
