/*
 * Collects a driver sign-up form and sends it to the server. initView binds the views, setListener
 * routes clicks to onClick and makes two checkbox pairs behave as either-or choices, and
 * processLogic fills the vehicle-type spinner from a network call. Each of the five document
 * photos takes the same path: onClick checks camera and storage permissions and opens the image
 * picker with request code 1001 to 1005, onActivityResult maps that code to type 1 to 5, and
 * postImg uploads the file and stores the path the server returns in the matching field. submit
 * reads the form and those stored paths, checks them in a fixed order, and sends the enrollment
 * with an MD5 key.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.net.prisanex.kehu.R;
import cn.net.prisanex.kehu.model.CarTypeModel;
import cn.net.prisanex.kehu.utils.GsonUtil;
import cn.net.prisanex.kehu.utils.MD5;
import cn.net.prisanex.kehu.utils.SPUtils;
import cn.net.prisanex.kehu.utils.Util;

import com.bumptech.glide.Glide;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View fields are bound once in initView; the String fields below are the only state shared
 * between the upload callbacks and submit.
 */
public class EnrollActivity extends BaseActivity {
    ImageView mIVBack;
    TextView mTVTitle;
    EditText mETName;
    EditText mETTel;
    CheckBox mCBMan;
    CheckBox mCBWoMan;
    Spinner mSpnCarType;
    TextView mTVIdFrontstr;
    TextView mTVIdBackstr;
    TextView mTVDrivingIdFrontstr;
    TextView mTVDrivingIdBackstr;
    TextView mTVIdFront;
    ImageView mIVIdFront;
    RelativeLayout mLLIdFront;
    TextView mTVIdBack;
    ImageView mIVIdBack;
    RelativeLayout mLLIdBack;
    TextView mTVDrivingIdFront;
    ImageView mIVDrivingIdFront;
    RelativeLayout mLLDrivingIdFront;
    TextView mTVDrivingIdBack;
    ImageView mIVDrivingIdBack;
    RelativeLayout mLLDrivingIdBack;
    TextView mTVJSZ;
    ImageView mIVJSZ;
    RelativeLayout mLLJSZ;
    CheckBox mCBLocala;
    CheckBox mCBLocalb;
    CheckBox mCBLic;
    TextView mTVLic;
    TextView mTVSub;

    /**
     * Sent by submit as the vehicle type; it keeps this starting value unless onItemSelected
     * replaces it with the selected model's id.
     */
    String cartype="1";

    /**
     * Each of these five fields stays empty until its upload succeeds, then holds the server's
     * path string rather than the local file path; submit treats an empty value as a missing photo
     * and refuses to send.
     */
    String idFrontUrl="";
    String idBackUrl="";
    String drivingIdFrontUrl="";
    String drivingIdBackUrl="";
    String jszUrl="";

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be inflated first, because every lookup below searches it.
        setContentView(R.layout.activity_enroll);

        mIVBack = getViewById(R.id.back);
        mTVTitle = getViewById(R.id.title);
        mTVTitle.setText("司机报名");

        mETName = getViewById(R.id.enroll_et_name);
        mETTel = getViewById(R.id.enroll_et_tel);
        mCBMan = getViewById(R.id.enroll_cb_man);
        mCBWoMan = getViewById(R.id.enroll_cb_woman);
        mSpnCarType = getViewById(R.id.enroll_spn_cartype);

        mTVIdFrontstr = getViewById(R.id.enroll_tv_idfrontstr);
        mTVIdBackstr = getViewById(R.id.enroll_tv_idbackstr);
        mTVDrivingIdFrontstr = getViewById(R.id.enroll_tv_drivingidfrontstr);
        mTVDrivingIdBackstr = getViewById(R.id.enroll_tv_drivingidbackstr);

        mTVIdFront = getViewById(R.id.enroll_tv_idfront);
        mIVIdFront = getViewById(R.id.enroll_iv_idfront);
        mLLIdFront = getViewById(R.id.enroll_ll_idfront);

        mTVIdBack = getViewById(R.id.enroll_tv_idback);
        mIVIdBack = getViewById(R.id.enroll_iv_idback);
        mLLIdBack = getViewById(R.id.enroll_ll_idback);

        mTVDrivingIdFront = getViewById(R.id.enroll_tv_drivingidfront);
        mIVDrivingIdFront = getViewById(R.id.enroll_iv_drivingidfront);
        mLLDrivingIdFront = getViewById(R.id.enroll_ll_drivingidfront);

        mTVDrivingIdBack = getViewById(R.id.enroll_tv_drivingidback);
        mIVDrivingIdBack = getViewById(R.id.enroll_iv_drivingidback);
        mLLDrivingIdBack = getViewById(R.id.enroll_ll_drivingidback);

        mTVJSZ = getViewById(R.id.enroll_tv_jsz);
        mIVJSZ = getViewById(R.id.enroll_iv_jsz);
        mLLJSZ = getViewById(R.id.enroll_ll_jsz);

        mCBLocala = getViewById(R.id.enroll_cb_locala);
        mCBLocalb = getViewById(R.id.enroll_cb_localb);
        mCBLic = getViewById(R.id.enroll_cb_lic);
        mTVLic = getViewById(R.id.enroll_tv_lic);

        mTVSub = getViewById(R.id.enroll_tv_sub);
    }

    @Override
    protected void setListener() {
        // The activity is itself the click listener, so every registered view ends up in onClick,
        // which dispatches on the view id.
        mIVBack.setOnClickListener(this);
        // Checking one sex box unchecks the other, so at most one is checked; both can still be
        // unchecked, which submit reports as no sex chosen.
        mCBMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mCBWoMan.setChecked(false);
                }
            }
        });
        mCBWoMan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mCBMan.setChecked(false);
                }
            }
        });
        // The position indexes the adapter filled in processLogic, so the chosen CarTypeModel's
        // getId value becomes what submit sends.
        mSpnCarType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cartype = adapter.getItem(position).getId();
            }

            // With nothing selected, cartype keeps its last value.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both the text label and the surrounding layout of each photo slot are registered;
        // onClick gives each pair one shared case.
        mTVIdFront.setOnClickListener(this);
        mLLIdFront.setOnClickListener(this);
        mTVIdBack.setOnClickListener(this);
        mLLIdBack.setOnClickListener(this);
        mTVDrivingIdFront.setOnClickListener(this);
        mLLDrivingIdFront.setOnClickListener(this);
        mTVDrivingIdBack.setOnClickListener(this);
        mLLDrivingIdBack.setOnClickListener(this);
        mTVJSZ.setOnClickListener(this);
        mLLJSZ.setOnClickListener(this);
        // Same either-or pairing as the sex boxes; submit turns the first box into isbendi "1" and
        // the second into "0".
        mCBLocala.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mCBLocalb.setChecked(false);
                }
            }
        });
        mCBLocalb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mCBLocala.setChecked(false);
                }
            }
        });
        mTVLic.setOnClickListener(this);
        mTVSub.setOnClickListener(this);
    }

    /**
     * ArrayAdapter renders each CarTypeModel with its toString() value; it is backed by list,
     * which the load callback extends through addAll.
     */
    ArrayAdapter<CarTypeModel> adapter;

    List<CarTypeModel> list=new ArrayList<>();
    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // The spinner gets an adapter over the empty list right away, so it exists before the
        // network reply; items arrive later through addAll, which also refreshes the spinner.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnCarType.setAdapter(adapter);

        // Asynchronous load; the spinner stays empty until this reply arrives and passes the
        // checks below.
        mEngine.loadCarType().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    showToast("请求异常");
                    return;
                }
                try {
                    // string() reads and consumes the whole body, so it is read once and then
                    // parsed from the local copy.
                    String body = response.body().string();
                    JSONObject jo=new JSONObject(body);
                    int status = jo.getInt("status");
                    String msg = jo.getString("msg");
                    // Status 200 fills the list, 100 shows a failure toast, and any other value
                    // shows the general error toast.
                    if(status==200) {
                        List<CarTypeModel> mList=new ArrayList<>();
                        // "result" is a JSON object parsed into a TreeMap, so pairs come out
                        // sorted by key as strings; keys "1", "2", "10" give spinner order "1",
                        // "10", "2". Each key and its value become one CarTypeModel.
                        TreeMap<String, Object> map= GsonUtil.jsonToTreeMap(jo.getString("result"));
                        Set<String> keySet = map.keySet();
                        Iterator<String> iter = keySet.iterator();
                        while (iter.hasNext()) {
                            String key =  iter.next();
                            mList.add(new CarTypeModel(key, (String) map.get(key)));
                        }
                        // addAll appends to the backing list and notifies the spinner in one step.
                        adapter.addAll(mList);
                    } else if(status==100) {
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
    }

    @Override
    public void onClick(View v) {
        // Each case label pair is the text and the layout of one photo slot, so both views start
        // the same picker.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.enroll_tv_lic:
                // Opens the agreement rules in the in-app web view; FLAG_ACTIVITY_REORDER_TO_FRONT
                // brings an existing WebViewActivity forward instead of stacking a new one.
                startActivity(new Intent(mApp, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("url", "http://www.driver-service.example/index.php/Api/Static/rule_android")
                        .putExtra("title", "协议规则"));
                break;
            case R.id.enroll_ll_idfront:
            case R.id.enroll_tv_idfront:
                // From API 23 on, camera and storage are runtime permissions. If either one is
                // missing, both are requested and this click ends there; the picker opens only on
                // a later tap once both are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int REQUEST_CODE_CONTACT = 101;
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                    //验证是否许可权限
                    for (String str : permissions) {
                        if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            //申请权限
                            this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                            return;
                        }
                    }
                }
                // The last argument, 1001, is the request code that onActivityResult maps back to
                // type 1, the ID front slot.
                ImageSelectorActivity.start(this, 1, 1, true, true, false, 1001);
                break;
            case R.id.enroll_ll_idback:
            case R.id.enroll_tv_idback:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int REQUEST_CODE_CONTACT = 101;
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                    //验证是否许可权限
                    for (String str : permissions) {
                        if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            //申请权限
                            this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                            return;
                        }
                    }
                }
                // Request code 1002 maps to type 2, the ID back slot.
                ImageSelectorActivity.start(this, 1, 1, true, true, false, 1002);
                break;
            case R.id.enroll_ll_drivingidfront:
            case R.id.enroll_tv_drivingidfront:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int REQUEST_CODE_CONTACT = 101;
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                    //验证是否许可权限
                    for (String str : permissions) {
                        if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            //申请权限
                            this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                            return;
                        }
                    }
                }
                // Request code 1003 maps to type 3, the driving-id front slot.
                ImageSelectorActivity.start(this, 1, 1, true, true, false, 1003);
                break;
            case R.id.enroll_ll_drivingidback:
            case R.id.enroll_tv_drivingidback:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int REQUEST_CODE_CONTACT = 101;
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                    //验证是否许可权限
                    for (String str : permissions) {
                        if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            //申请权限
                            this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                            return;
                        }
                    }
                }
                // Request code 1004 maps to type 4, the driving-id back slot.
                ImageSelectorActivity.start(this, 1, 1, true, true, false, 1004);
                break;
            case R.id.enroll_ll_jsz:
            case R.id.enroll_tv_jsz:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int REQUEST_CODE_CONTACT = 101;
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
                    //验证是否许可权限
                    for (String str : permissions) {
                        if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            //申请权限
                            this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                            return;
                        }
                    }
                }
                // Request code 1005 maps to type 5, the jsz slot.
                ImageSelectorActivity.start(this, 1, 1, true, true, false, 1005);
                break;
            case R.id.enroll_tv_sub:
                // Validation and sending both happen in submit.
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Maps each picker request code to its upload type: 1001 to 1 through 1005 to 5. Other
        // codes, and any result other than RESULT_OK, do nothing.
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen paths under "outputList"; only a list of
                    // exactly one path is uploaded.
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if(images.size()==1) {
                        String imgPath = images.get(0);
                        postImg(imgPath, 1);
                    }
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if(images.size()==1) {
                        String imgPath = images.get(0);
                        postImg(imgPath, 2);
                    }
                }
                break;
            case 1003:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if(images.size()==1) {
                        String imgPath = images.get(0);
                        postImg(imgPath, 3);
                    }
                }
                break;
            case 1004:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if(images.size()==1) {
                        String imgPath = images.get(0);
                        postImg(imgPath, 4);
                    }
                }
                break;
            case 1005:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if(images.size()==1) {
                        String imgPath = images.get(0);
                        postImg(imgPath, 5);
                    }
                }
                break;
        }
    }

    /**
     * Uploads one local image; on success it stores the returned server path in the field chosen
     * by type and previews the local file in that slot.
     */
    private void postImg(String imgs, final int type) {
        // A null or empty path returns without any message.
        if (imgs == null || imgs.equals("")) return;
        final File file = new File(imgs);
        long len=0;
        try {
            // Opening the stream confirms the file exists and can be read; its available() count
            // is then used as the file size.
            FileInputStream fis = new FileInputStream(file);
            len = fis.available();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("图片不存在");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            showToast("图片读取失败");
            return;
        }
        // The limit is 2*1024*1024 = 2,097,152 bytes: a file of exactly that size is uploaded, and
        // one byte more is rejected with a toast.
        if(len>2*1024*1024) {
            showToast("上传的图片不能超过2M");
            return;
        } else {
            // The file goes as multipart field "img" under its own file name, declared as
            // image/png for every file.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("img", file.getName(), requestBody);

            // Shown before the request; both callbacks dismiss it first, so it closes on every
            // outcome.
            showLoadingDialog();
            mEngine.upImg(part).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    dismissLoadingDialog();
                    if (!response.isSuccessful()) {
                        showToast("上传异常");
                        return;
                    }
                    try {
                        String body = response.body().string();
                        JSONObject jo=new JSONObject(body);
                        int status = jo.getInt("status");
                        String msg = jo.getString("msg");
                        if(status==200) {
                            // The first element of the "result" array is the stored server path;
                            // it, not the local path, is what submit later sends.
                            String path = jo.getJSONArray("result").getString(0);
                            // type picks the field and the preview ImageView. Types 1 to 4 also
                            // hide their hint text; type 5 only sets jszUrl and the preview.
                            if (type == 1) {
                                idFrontUrl = path;
                                Glide.with(mApp).load(Uri.fromFile(file)).into(mIVIdFront);
                                mTVIdFrontstr.setVisibility(View.GONE);
                            } else if (type == 2) {
                                idBackUrl = path;
                                Glide.with(mApp).load(Uri.fromFile(file)).into(mIVIdBack);
                                mTVIdBackstr.setVisibility(View.GONE);
                            } else if (type == 3) {
                                drivingIdFrontUrl = path;
                                Glide.with(mApp).load(Uri.fromFile(file)).into(mIVDrivingIdFront);
                                mTVDrivingIdFrontstr.setVisibility(View.GONE);
                            } else if (type == 4) {
                                drivingIdBackUrl = path;
                                Glide.with(mApp).load(Uri.fromFile(file)).into(mIVDrivingIdBack);
                                mTVDrivingIdBackstr.setVisibility(View.GONE);
                            } else if (type == 5) {
                                jszUrl = path;
                                Glide.with(mApp).load(Uri.fromFile(file)).into(mIVJSZ);
                            }
                        }  else if(status==100) {
                            showToast("上传失败");
                        } else {
                            showToast("上传异常");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Agreement to the rules is checked before any field is read, so an unticked box blocks
     * everything else.
     */
    private void submit() {
        if(!mCBLic.isChecked()) {
            showToast("报名需同意“示例出行”的相关协议");
            return;
        }
        String name = mETName.getText().toString().trim();
        String sex = "";
        String mobile = mETTel.getText().toString().trim();
        String user_id = userModel.getUser_id();
        String sfz_imga = idFrontUrl;
        String sfz_imgb = idBackUrl;
        String jsimg = jszUrl;
        String xsimg_a = drivingIdFrontUrl;
        String xsimg_b = drivingIdBackUrl;
        String isbendi = "";
        // sex becomes "1" for the man box and "2" for the woman box, or stays "" when neither is
        // checked. Because the listeners keep each pair exclusive, only one assignment per pair
        // can run.
        if(mCBMan.isChecked()) sex = 1 + "";
        if(mCBWoMan.isChecked()) sex = 2 + "";
        if(mCBLocala.isChecked()) isbendi = 1 + "";
        if(mCBLocalb.isChecked()) isbendi = 0 + "";
        // Defaults to "-1" when no "fid" is stored, and the first check below treats "-1" as an
        // area not open for sign-up.
        String fid= (String) SPUtils.get(mApp, "fid", "-1");
        // The key is the MD5 digest of the trimmed mobile, the fixed string and fid joined in that
        // order, taken as bytes in the platform default charset. It is computed before validation,
        // even when the form is then rejected.
        String key = MD5.getMessageDigest((mobile + "SIGN_SALT_PLACEHOLDER" + fid).getBytes());

        // Checks run in a fixed order and stop at the first failure, showing its toast: area,
        // name, sex, phone, ID front, ID back, driving-id front, driving-id back, jsz, local flag,
        // vehicle type.
        if(fid!=null&&fid.equals("-1")) {
            showToast("当前区域未开放报名");return;
        } else if(name!=null&&name.equals("")) {
            showToast("姓名不能为空");return;
        } else if(sex!=null&&sex.equals("")) {
            showToast("请选择性别");return;
        } else if(!Util.isMobileNO(mobile)) {
            showToast("请填写正确的手机号");return;
        } else if (sfz_imga != null && sfz_imga.equals("")) {
            showToast("请上传正面身份证");return;
        } else if (sfz_imgb != null && sfz_imgb.equals("")) {
            showToast("请上传反面身份证");return;
        } else if (xsimg_a != null && xsimg_a.equals("")) {
            showToast("请上传正面行驶证");return;
        } else if (xsimg_b != null && xsimg_b.equals("")) {
            showToast("请上传反面行驶证");return;
        } else if (jsimg != null && jsimg.equals("")) {
            showToast("请上传驾驶证");return;
        } else if (isbendi != null && isbendi.equals("")) {
            showToast("请设置是否为本地驾证");return;
        } else if (cartype != null && cartype.equals("")) {
            showToast("请选择准驾车型");return;
        }
        // Argument order must match the enroll signature: jsimg comes before xsimg_a and xsimg_b
        // here, although validation checks it after them.
        mEngine.enroll(name, sex, mobile, user_id, sfz_imga, sfz_imgb, jsimg, xsimg_a, xsimg_b, cartype, isbendi, key)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    showToast("请求异常");
                    return;
                }
                try {
                    String body = response.body().string();
                    JSONObject jo=new JSONObject(body);
                    int status = jo.getInt("status");
                    String msg = jo.getString("msg");
                    // Only status 200 closes the activity. Codes 106, 201 and 100 get their own
                    // toasts and any other code a general one, and the form stays open so it can
                    // be corrected and sent again.
                    if(status==200){
                        showToast("资料已提交");
                        finish();
                    } else if(status==106) {
                        showToast("加盟商不存在");
                    } else if(status==201) {
                        showToast("手机号已参与过报名");
                    } else if(status==100) {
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

            // A network failure shows nothing and leaves the form as filled, so submitting again
            // simply repeats the request.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
