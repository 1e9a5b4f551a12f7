/*
 * Edits the user's nickname. Tapping the save view sends the trimmed text, an empty second field
 * and the current user id to mEngine.updateUserInfo. On status 200 the cached userModel gets the
 * new nickname and is saved back under "usermodel" before the screen closes, so screens reading
 * that key see the change. Other statuses map to toasts, and IO or parse errors are only logged.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class UpdateUserNickNameActivity extends BaseActivity {
    EditText mETNickName;

    ImageView mIVBack;

    TextView mTVEvent;

    TextView mTVTitle;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_udtnickname);
        this.mIVBack = getViewById(R.id.back);
        this.mTVTitle = getViewById(R.id.title);
        this.mTVTitle.setText("修改昵称");
        // The shared title-bar view is relabelled and made visible because this screen uses it as
        // the save button.
        this.mTVEvent = getViewById(R.id.event);
        this.mTVEvent.setText("保存");
        this.mTVEvent.setVisibility(View.VISIBLE);
        this.mETNickName = getViewById(R.id.udtnickname_et_nickname);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
        this.mIVBack.setOnClickListener(this);
        this.mTVEvent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
            case R.id.back:
                finish();
                return;
            case R.id.event:
                // No emptiness check, so an empty nickname is still sent.
                final String nickname = this.mETNickName.getText().toString().trim();
                // The nickname goes first with "" second; UpdateUserZFBActivity uses the reverse
                // arrangement for its field.
                this.mEngine.updateUserInfo(nickname, "", userModel.getUser_id()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            showToast("请求异常");
                            return;
                        }
                        try {
                            String result = response.body().string();
                            JSONObject jObj = new JSONObject(result);
                            int status = jObj.getInt("status");
                            // Result unused, but a missing "msg" throws and skips every branch.
                            jObj.getString("msg");
                            if (status == 200) {
                                showToast("修改成功");
                                // The in-memory model changes only after the server answers 200,
                                // then is persisted so the stored copy matches.
                                userModel.setNickname(nickname);
                                SPUtils.saveObject(mApp, "usermodel", userModel);
                                finish();
                            } else if (status == 201) {
                                showToast("用户不存在");
                            } else if (status == 100) {
                                showToast("请求失败");
                            } else {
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
                return;
        }

    }
}
