/*
 * Lets the user enter a contact phone number and hands it back to the calling screen. The
 * title-bar event button acts as save, and the back icon closes without setting a result.
 */
package cn.net.prisanex.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.prisanex.kehu.R;
import cn.net.prisanex.kehu.utils.Util;

public class ModifyPersonActivity extends BaseActivity {

	ImageView mIVBack;
	
	TextView mTVTitle;
	TextView mTVEvent;
	
	EditText mETTel;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modifyperson);

		mIVBack=getViewById(R.id.back);
		
		mTVTitle=getViewById(R.id.title);
		mTVTitle.setText("联系电话");

		mTVEvent=getViewById(R.id.event);
		mTVEvent.setText("保存");
		mTVEvent.setVisibility(View.VISIBLE);
		
		mETTel=getViewById(R.id.modifyperson_et_tel);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	@Override
	protected void setListener() {
		mIVBack.setOnClickListener(this);
		mTVEvent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.event:
			{
				// An invalid number shows a toast and keeps the screen open; a valid one returns
				// result code 200 with the trimmed number in the "tel" extra.
				String tel=mETTel.getText().toString().trim();
				
				if(!Util.isMobileNO(tel)){
					showToast("请输入正确号码");
					break;
				}
				
				setResult(200, new Intent().putExtra("tel", tel));
				finish();
			}
			break;
		default:
			break;
		}
	}

}
