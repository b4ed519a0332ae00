/*
 * Shows and edits the signed-in user's profile: name, phone, email, sex, grade, province, city and
 * an avatar that is picked from the gallery or camera and then cropped. After the views are bound,
 * init copies the application-wide user into the widgets. A background task then loads the
 * province, city and grade lists, filters and sorts them, and fills the spinners on the UI thread;
 * picking a province refilters the cities. On confirm, UpdateUserToServer validates and checks for
 * changes, then a worker thread writes the widget values into the shared user, uploads any cropped
 * photo and sends the user, restoring the old field values if any step fails.
 */
package com.hp.phone.answer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.hp.phone.answer.BaseActivity;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.db.DatabaseHelper;
import com.hp.phone.answer.db.DatabaseSQLite;
import com.hp.phone.answer.entity.Area;
import com.hp.phone.answer.entity.Nianji;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.ActivityUtil;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.LogUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.webservice.WebServiceByRest;
import com.hp.phone.answer.widget.LoadingDialog;
import com.hp.phone.answer.widget.RoundImageView;
import com.hp.phone.answer.widget.TitleBar;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.kobjects.base64.Base64;

@EActivity(R.layout.activity_personal_info)
@NoTitle
public class PersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {
	
	@ViewById(R.id.idEditName)
	TextView		editName;
	@ViewById(R.id.idTextName)
	TextView		tvLoginName;
	@ViewById(R.id.idEditEmail)
	EditText		editEmail;
	@ViewById(R.id.idEditPhone)
	TextView		editPhone;
	@ViewById(R.id.idSpinnerSex)
	Spinner			spinnerSex;
	@ViewById(R.id.SpinnerUserGrade)
	Spinner			SpinnerUserGrade;
	@ViewById(R.id.idSpinnerSheng)
	Spinner			spinnerSheng;
	/**
	 * Province names in sorted order, index-aligned with tempShengList once FilterShengDate has
	 * run.
	 */
	private String[] Arelist;
	/**
	 * Grade names, index-aligned with tempNianJiList.
	 */
	private String[]	niajilist;

	/**
	 * Spinner index of the user's grade, kept in step with the spinner by its listener.
	 */
	private int nGradeSelect;
	@ViewById(R.id.idSpinnerCity)
	Spinner			spinnerCity;
	
	private int nShengSelect;
	private int nCitySelect;

	/**
	 * City names for the current province, index-aligned with tempCityListBySheng; null until the
	 * first province selection runs FilterCityDate, and UpdateUserToServer reads null as "still
	 * loading".
	 */
	private String[]	Citylist;
	
	@ViewById(R.id.idCancel)
	Button			idCancel;
	@ViewById(R.id.idEnter)
	Button			idEnter;
	@ViewById(R.id.personUserPhoto)
	RoundImageView	ivUserPhoto;
	@ViewById(R.id.personUserPhotoTemp)
	ImageView		userPhoto;

	@ViewById(R.id.idLayoutLoading)
	FrameLayout			layoutLoading;
	@ViewById(R.id.idLayoutPhoto)
	RelativeLayout		idLayoutPhoto;

	private LoadingDialog	loadingDialog;

	private ProgressDialog			progress;
	private String[]				items		= new String[] { "选择本地图片", "拍照" };

	public TakePhotoDialog	takePhotoDialog;

	/**
	 * Request codes tell onActivityResult whether a result came from the gallery pick, the camera
	 * capture or the crop.
	 */
	private static final int	IMAGE_REQUEST_CODE	= 0;
	private static final int	CAMERA_REQUEST_CODE	= 1;
	private static final int	RESULT_REQUEST_CODE	= 2;
	private static final int	UPDATE_REQUEST_CODE	= 3;
	/**
	 * One file in the external storage root is the camera output, the crop output and the upload
	 * source.
	 */
	private static final String	IMAGE_FILE_NAME		= "faceImage.jpg";

	/**
	 * Holds the same object as MyApplication's user, so any edit made through it is seen
	 * application-wide.
	 */
	private User				user				= null;
	
	private DisplayImageOptions		options;

	private String[]	Sexlist	= new String[] { "男", "女" };
	private int			nSexSelect	= 0;

	/**
	 * Phone shown on open or last sent a code; type 1 updates send this value.
	 */
	public String	strVaildePhone;
	public String	strVaildeCode;
	/**
	 * Empty until a cropped photo is saved; when not empty it counts as a change and is uploaded.
	 */
	private String	picPath		= "";

	public EditText	etPhone;
	public Button	btSendYanZheng;
	public Button	timerYanZheng;

	/**
	 * Maps known results of PhoneSendCode to messages; any other result is taken as the
	 * verification code itself.
	 */
	private static HashMap<String, String>	sResultStatus	= new HashMap<String, String>();
	
	/**
	 * Countdown length in seconds; the task is kept in a field so the handler can cancel it.
	 */
	private final int			MAX_CODE_Time		= 60;
	private int					nCodeTimeLast		= 0;
	private CodeTimerTask		codeTimerTask;
	protected Timer				mTimer				= new Timer();
	protected boolean			bNameAviable		= false;

	static {
		// 1001 手机号已被使用 1002 验证码发送失败 1009 其他未知错误
		sResultStatus.put("1001", "手机号已被使用,请确定");
		sResultStatus.put("1002", "验证码发送失败");
		sResultStatus.put("1009", "其它未知错误");
		sResultStatus.put("", "服务器或者网络异常,请稍后重试");
	}

	/**
	 * options must be built before init, because init may call loadUserPhoto, which uses them; an
	 * empty or failed image falls back to the default drawable.
	 */
	@AfterViews
	void initthis() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.person_user_photodefu)
				.showImageOnFail(R.drawable.person_user_photodefu)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		// The round view shows the remote avatar; the plain view takes over once a cropped bitmap
		// is shown.
		ivUserPhoto.setVisibility(View.VISIBLE);
		userPhoto.setVisibility(View.INVISIBLE);
		init();
	}

	void init() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("个人资料");
		LogUtil.i("111", "Update MyApplication.getInstance().user = "
				+ MyApplication.getInstance().user.toString());
		user = MyApplication.getInstance().user;
		editName.setText(user.USNAME);
		tvLoginName.setText(user.LOGINID);
		// Any value other than the first sex entry maps to index 1.
		if(user.XINGBIE.equals(Sexlist[0]))
			nSexSelect = 0;
		else
			nSexSelect = 1;
		setSexAdapter();
		// Phone wins over TEL when it is set.
		if (user.Phone == null)	editPhone.setText(user.TEL);
		else editPhone.setText(user.Phone);
		strVaildePhone = editPhone.getText().toString();
		editEmail.setText(user.EMAIL);

		// A stored avatar path is loaded from the network; without one, the default drawable is
		// chosen by sex.
		if (user.TOUXIANG.length() > 0) {
			loadUserPhoto();
		} else if (user.XINGBIE.equals("女")) {
			ivUserPhoto.setImageResource(R.drawable.girls_default);
			userPhoto.setImageResource(R.drawable.girls_default);
		} else {
			ivUserPhoto.setImageResource(R.drawable.user_default);
			userPhoto.setImageResource(R.drawable.user_default);
		}
		// Returns at once; the lists are filled on a background thread.
		LoadAreData();
	}

	/**
	 * Runs on the UI thread because LoadAreData calls it from its background thread.
	 */
	@UiThread
	void setGradeAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_grade, niajilist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpinnerUserGrade.setAdapter(adapter); // 调用Adapter将数据显示到spinner
		SpinnerUserGrade.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				nGradeSelect = position;

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		// The selection is set after the adapter so the index found by FilterGradeDate is shown.
		if (niajilist != null && niajilist.length > 0)
			SpinnerUserGrade.setSelection(nGradeSelect);
	}
	
	void setSexAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_grade, Sexlist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSex.setAdapter(adapter); // 调用Adapter将数据显示到spinner
		spinnerSex.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				nSexSelect = position;

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		if (Sexlist != null && Sexlist.length > 0)
			spinnerSex.setSelection(nSexSelect);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog;
		switch (id) {
		case 1:
			progress = new ProgressDialog(this);
			progress.setMessage("信息提交中,请耐心等待...");
			progress.setCancelable(false);
			dialog = progress;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;

		}
		return dialog;
	}

	@Background
	void LoadAreData() {
		if(DatabaseSQLite.getShengCount() == 0){
			tempShengList = WebServiceByRest.getSheng();
			DatabaseSQLite.insertTABLE_AREA(tempShengList);
		}
		else 
			tempShengList = DatabaseSQLite.getAreaList(SqlSHENG,null);
		
		if(DatabaseSQLite.getCityCount() == 0){
			tempCityList = WebServiceByRest.getCity();
			DatabaseSQLite.insertTABLE_AREA(tempCityList);
		}
		else 
			tempCityList = DatabaseSQLite.getAreaList(SqlCITY,null);
		
		
		if(DatabaseSQLite.getnianjiCount() == 0){
			tempNianJiList = WebServiceByRest.getNianji();
			DatabaseSQLite.insertTABLE_GRADE(tempNianJiList);
		}
		else
			tempNianJiList = DatabaseSQLite.getNianjiList(SqlNianji,null);
		
		
		FilterGradeDate();
		FilterShengDate();
		
		setGradeAdapter();
		setShengAdapter();
		// Citylist is still null here, so this call returns early; cities fill once the province
		// listener fires.
		setCityAdapter();
		
		SetShengListenter();
	}
	
	@UiThread
	void SetShengListenter(){
		spinnerSheng.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				nShengSelect = position;
				FilterCityDate();
				setCityAdapter();
			}
			
			@Override
			public void onNothingSelected(
					AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * ISFIRST '1' picks provinces and '0' picks cities; GROUP BY on the second area column folds
	 * rows that share its value.
	 */
	private String SqlSHENG = "SELECT * FROM TABLE_AREA WHERE ISFIRST='1' GROUP BY " + DatabaseHelper.Area_colums[1];
	private String SqlCITY = "SELECT * FROM TABLE_AREA WHERE ISFIRST='0'GROUP BY " + DatabaseHelper.Area_colums[1];
	private String SqlNianji = "SELECT * FROM TABLE_GRADE WHERE ISFIRST='1'";
	
	private ArrayList<Area> tempShengList = new ArrayList<Area>();	//省份数据
	public ArrayList<Area> tempCityList = new ArrayList<Area>();	//城市数据
	public ArrayList<Area> tempCityListBySheng = new ArrayList<Area>();	//当前省份下的城市数据
	public ArrayList<Nianji> tempNianJiList = new ArrayList<Nianji>();	//年级数据
	/**
	 * Builds the name array, then finds the user's grade by name; the last match wins, and with no
	 * match the previous index is kept.
	 */
	private void FilterGradeDate(){
		int i;
		niajilist = new String[tempNianJiList.size()];
		for(i=0; i<tempNianJiList.size(); i++)
			niajilist[i] = tempNianJiList.get(i).NIANJINAME;
		for(i=0; i<tempNianJiList.size(); i++)
			if(user.NIANJINAME.equals(tempNianJiList.get(i).getNIANJINAME())){
				nGradeSelect = i;
				Log.i("TAG", String.valueOf(nGradeSelect) + tempNianJiList.get(nGradeSelect).NIANJINAME);
			}
	}
	
	/**
	 * Sorting first keeps the names and the selected index aligned with tempShengList; the
	 * province is matched by GUID_ID.
	 */
	private void FilterShengDate(){
		Arelist = new String[tempShengList.size()];
		Collections.sort(tempShengList, new stringCharSortRule());
		for(int i=0; i<tempShengList.size(); i++){
			Arelist[i] = tempShengList.get(i).ARENAME;
			if(user.SHENG != null)	if(user.SHENG.equals(tempShengList.get(i).GUID_ID)) nShengSelect = i;
		}
	}
	
	/**
	 * Keeps only the cities whose FIRSTCODE equals the selected province's GUID_ID, in collated
	 * order. nCitySelect goes back to 0 so a new province starts at its first city unless the
	 * user's city is among its cities.
	 */
	private void FilterCityDate(){

		Collections.sort(tempCityList, new stringCharSortRule());
		tempCityListBySheng.clear();
		for(int i=0; i<tempCityList.size(); i++){
			if(tempCityList.get(i).FIRSTCODE.equals(tempShengList.get(nShengSelect).GUID_ID)) tempCityListBySheng.add(tempCityList.get(i));
		}
		nCitySelect = 0;
		Citylist = new String[tempCityListBySheng.size()];
		for(int i=0; i<tempCityListBySheng.size(); i++){
			Citylist[i] = tempCityListBySheng.get(i).ARENAME;
			if(user.CITY != null)	if(user.CITY.equals(tempCityListBySheng.get(i).GUID_ID)) nCitySelect = i;
		}
	}
	
	@UiThread
	void setShengAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_grade, Arelist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSheng.setAdapter(adapter); // 调用Adapter将数据显示到spinner
		
		if (Arelist != null && Arelist.length > 0)
			spinnerSheng.setSelection(nShengSelect);
	}
	
	@UiThread
	void setCityAdapter() {
		// Skips the call made before any province has been selected.
		if(Citylist == null) return;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_grade, Citylist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCity.setAdapter(adapter); // 调用Adapter将数据显示到spinner
		
		if (Citylist != null && Citylist.length > 0)
			spinnerCity.setSelection(nCitySelect);
	}

	protected ImageLoader	imageLoader	= ImageLoader.getInstance();
	@UiThread
	void loadUserPhoto() {
		imageLoader.displayImage("http://" + user.TOUXIANG, ivUserPhoto, options);
	}

	/**
	 * type 0 saves the whole form and is the only type validated; any other type sends only
	 * strVaildePhone and, on success, posts message 3. Both types need hasModify to be true.
	 */
	private void UpdateUserToServer(int type){
		if(Citylist == null || Arelist == null){
			Toast.makeText(this, "正在获取省份和城市信息中..请稍后提交", Toast.LENGTH_LONG).show();
			return ;
		}else if(type == 0){
			if (editName.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入真实姓名!", Toast.LENGTH_LONG).show();
				return;
			}else if (editEmail.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您常用的电子邮箱!", Toast.LENGTH_LONG).show();
				return;
			}else if (!CommonUtil.EmailCheck(editEmail.getText().toString())) {
				Toast.makeText(this, "请准确输入正确的电子邮箱!", Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		if (!hasModify()) {
			Toast.makeText(this, "没有修改任何信息!", Toast.LENGTH_SHORT).show();
			return;
		}else{
			startLoadingDialog("信息提交中，请稍后...");
			// nResult is 0 on success, 1 when the photo upload fails and 2 when the update or
			// anything else fails.
			new Thread() {
				int		nResult	= 0;
				private User updateUser;
				private User before;
				@Override
				public void run() {
					try{
						LogUtil.i("111", "Update user = " + user.toString());
						// updateUser is the shared user itself, so the edits below show app-wide
						// right away; the snapshot taken after it is what makes undoing them
						// possible.
						updateUser = user;
						// What the shared user holds now: put back if the server takes nothing.
						before = new Gson().fromJson(new Gson().toJson(user), User.class);
						if(type == 0){
							LogUtil.i("111", "Update UseNem0 = " + updateUser.toString());
							updateUser.USNAME = editName.getText().toString();
							updateUser.TEL = editPhone.getText().toString();
							updateUser.XINGBIE = Sexlist[spinnerSex.getSelectedItemPosition()];
							updateUser.EMAIL = editEmail.getText().toString();
							updateUser.NIANJI = tempNianJiList.get(SpinnerUserGrade.getSelectedItemPosition()).GUID_ID;
							updateUser.NIANJINAME = tempNianJiList.get(SpinnerUserGrade.getSelectedItemPosition()).NIANJINAME;
							updateUser.CITY = tempCityListBySheng.get(spinnerCity.getSelectedItemPosition()).GUID_ID;
							updateUser.CITYNAME =  tempCityListBySheng.get(spinnerCity.getSelectedItemPosition()).ARENAME;
							updateUser.SHENG = tempShengList.get(spinnerSheng.getSelectedItemPosition()).GUID_ID;
							updateUser.SHENGNAME = tempShengList.get(spinnerSheng.getSelectedItemPosition()).ARENAME;
							LogUtil.i("111", "Update UseNem1 = " + updateUser.toString());
							// A successful upload sets TOUXIANG on updateUser; a nonzero result
							// skips the server update.
							if(picPath.length() != 0) nResult = uploadFileByPhoto(updateUser, picPath, ".jpg");
						}else{
							updateUser.Phone = strVaildePhone;
						}
						LogUtil.i("111", "Update UseNem2 = " + updateUser.toString());
						if (nResult == 0) {
							if (!WebServiceByRest.UpdateUserToServer(updateUser)){
								nResult = 2;
							}else{
								MyApplication.getInstance().user = updateUser;
								if(type == 1) mHandler.sendEmptyMessage(3);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
						nResult = 2;
					}
					finally {
						stopLoadingDialog();
						// Copies every public field of the snapshot back into the shared user, so
						// a failed save leaves the old profile in place.
						if (nResult != 0 && before != null) {
							for (Field field : User.class.getFields()) {
								try {
									field.set(user, field.get(before));
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						// InfoToast posts to the UI thread; only success closes the screen.
						switch (nResult) {
						case 0:
							InfoToast("用户信息更新成功!");
							MyApplication.getInstance().user = updateUser;
							if(picPath.length() != 0){
								File file = new File(picPath);
								file.deleteOnExit();
							}
							finish();
							break;
						case 1:
							InfoToast("图片上传失败，请稍后重试!");
							break;
						case 2:
							InfoToast("用户信息更新失败，请稍后重试!");
							break;
						}
					}
					super.run();
				}
			}.start();
		}
		
	}
	
	/**
	 * Compares the widgets with the application user; the phone is not compared, and grade, city
	 * and province are compared by display name, not GUID. For example, if every field matches but
	 * picPath is set, it returns true.
	 */
	private boolean hasModify() {
		
		User tempUser = MyApplication.getInstance().user;
		String XINGBIE = Sexlist[spinnerSex.getSelectedItemPosition()];
		String EMAIL = editEmail.getText().toString();
		String NIANJI = tempNianJiList.get(SpinnerUserGrade.getSelectedItemPosition()).GUID_ID;
		String NIANJINAME = tempNianJiList.get(SpinnerUserGrade.getSelectedItemPosition()).NIANJINAME;
		String CITY = tempCityListBySheng.get(spinnerCity.getSelectedItemPosition()).GUID_ID;
		String CITYNAME =  tempCityListBySheng.get(spinnerCity.getSelectedItemPosition()).ARENAME;
		String SHENG = tempShengList.get(spinnerSheng.getSelectedItemPosition()).GUID_ID;
		String SHENGNAME = tempShengList.get(spinnerSheng.getSelectedItemPosition()).ARENAME;
		
		return !picPath.equals("") || !editName.getText().toString().equals(tempUser.USNAME) || !tempUser.XINGBIE.equals(XINGBIE)
				|| !tempUser.EMAIL.equals(EMAIL) || !tempUser.NIANJINAME.equals(NIANJINAME)
				|| !tempUser.CITYNAME.equals(CITYNAME) || !tempUser.SHENGNAME.equals(SHENGNAME);
	}

	@UiThread
	void startLoadingDialog(String LoadingStr) {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this,
					R.style.LoadingCloseStyle);
			loadingDialog.setMessage(LoadingStr);
		}
		loadingDialog.show();
	}

	@UiThread
	void stopLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = null;
	}
	
	/**
	 * Lets the worker thread in UpdateUserToServer show toasts.
	 */
	private void InfoToast(final String StrMessage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(PersonalInfoActivity.this, StrMessage, Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	// 上传头像到服务器
	private int uploadFileByPhoto(User user, String picPath, String strType) {
		// Reads the whole file into memory, Base64-encodes it and uploads it with strType; a
		// non-empty returned URL becomes TOUXIANG. Read errors and empty replies give 1 for ".jpg"
		// and 2 for other types.
		int nResult = 0;
		String encoded = null;
		try {
			FileInputStream picstream = new FileInputStream(picPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			// read returns -1 at end of stream; reads of 0 bytes just loop.
			while ((count = picstream.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
			encoded = new String(Base64.encode(baos.toByteArray()));
			picstream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (strType == ".jpg")
				nResult = 1;
			else
				nResult = 2;
		} catch (IOException e) {
			e.printStackTrace();
			if (strType == ".jpg")
				nResult = 1;
			else
				nResult = 2;
		}
		if (encoded != null) {
			String uploadurl = WebServiceByRest.UpLoadFile(encoded, strType);
			if (uploadurl != null && !uploadurl.equals(""))
				if (strType == ".jpg")
					user.TOUXIANG = uploadurl;
				else
					user.TOUXIANG = uploadurl;
			else if (strType == ".jpg")
				nResult = 1;
			else
				nResult = 2;
		}
		return nResult;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; gallery and camera results both go to the crop step, and
		// the crop result is shown.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// The camera wrote to the shared file, so that file is what gets cropped.
				File tempFile = new File(Environment
						.getExternalStorageDirectory()
						+ File.separator + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			case RESULT_REQUEST_CODE: {
				getImageToView(data);
			}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 320 by 320 crop; return-data puts the bitmap in the "data" extra that
		// getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320); 
		intent.putExtra("return-data", true);
		intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator, IMAGE_FILE_NAME)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	
	/**
	 * Hides the chooser, swaps in the plain image view, and saves the bitmap as JPEG at quality 75
	 * to the shared file, which sets picPath for the next save.
	 */
	private void getImageToView(Intent data) {

		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			takePhotoDialog.hide();
			ivUserPhoto.setVisibility(View.INVISIBLE);
			userPhoto.setVisibility(View.VISIBLE);
			userPhoto.setImageBitmap(CommonUtil.toOvalbBitmap(photo));
			
			picPath = Environment.getExternalStorageDirectory() + File.separator + IMAGE_FILE_NAME;
			File picFile = new File(picPath);
			try {
				FileOutputStream out = new FileOutputStream(picFile);
				// The stream is flushed and closed only when compress reports success.
				if (photo.compress(Bitmap.CompressFormat.JPEG, 75, out)) {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	@Click({ R.id.idEnter, R.id.idCancel, R.id.idBtnClose, R.id.idLayoutPhoto})
	public void onClick(View v) {
		// Close and Cancel both leave without saving; Enter saves the full form as type 0.
		switch (v.getId()) {
		case R.id.idBtnClose:// 关闭
			finish();
			break;
		case R.id.idLayoutPhoto:
			takePhotoDialog = new TakePhotoDialog(this);
			takePhotoDialog.create();
			break;
		case R.id.idEnter:
			UpdateUserToServer(0);
			break;
		case R.id.idCancel: 
			finish();
			break;
		}
	}
	
	// 显示提示信息
	@UiThread
	void RegisterToast(String ToastStr) {
		ToastUtil.showLongText(this, ToastStr);
	}

	// 显示提示信息
	@UiThread
	void RegisterToast(int StringId) {
		ToastUtil.showLongText(this, getResources().getString(StringId));
	}

	@Background
	void SendPhoneNumberToServer() {
		String strPhone = etPhone.getText().toString();
		String strResult = WebServiceByRest.PhoneSendCode(strPhone);
		stopLoadingDialog();
		String nToastStr;
		if (sResultStatus.containsKey(strResult))
			nToastStr = sResultStatus.get(strResult);
		else {
			strVaildeCode = strResult;
			nToastStr = "验证码已经发送到您的手机上，请注意查收";
			strVaildePhone = strPhone;
			StartCodeTimerTask();
		}	
		RegisterToast(nToastStr);
	}

	public static final int MSG_TIME_CODE = 0;

	@UiThread
	void StartCodeTimerTask() {
		codeTimerTask = new CodeTimerTask(); // 要定义在外面，不然无法停止
		mTimer.schedule(codeTimerTask, 0, 1000);
		nCodeTimeLast = MAX_CODE_Time;
		btSendYanZheng.setText("获取中(" + nCodeTimeLast + ")");
	}

	class CodeTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = MSG_TIME_CODE;
			mHandler.sendMessage(message);
		}
	}
	/**
	 * Also handles message 3 from a successful type 1 update, which copies strVaildePhone into
	 * etPhone.
	 */
	private Handler	mHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME_CODE:
				nCodeTimeLast--;
				btSendYanZheng.setText("获取中(" + nCodeTimeLast + ")");
				if (nCodeTimeLast <= 0) {
					codeTimerTask.cancel();
					btSendYanZheng.setEnabled(true);
					btSendYanZheng.setText(R.string.register_sendcode);
				}
			case 3:
				etPhone.setText(strVaildePhone);
				break;
			}
		}
	};

	/**
	 * 自定排序规则
	 */
	private static class stringCharSortRule implements Comparator{
		/**
		 * Collator for the China locale, so area names sort in Chinese collation order.
		 */
		RuleBasedCollator collator;
	    public stringCharSortRule() {
	        collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
	    }
	    @Override
	    public int compare(Object o1, Object o2) {
	    	Area p1 = (Area) o1; // 强制转换
	    	Area p2 = (Area) o2;
	        CollationKey c1 = collator.getCollationKey(p1.ARENAME);
	        CollationKey c2 = collator.getCollationKey(p2.ARENAME);

	        int flag = collator.compare(c1.getSourceString(),
	                c2.getSourceString());
	        if (flag > 0) {
	            return 1;
	        } else {
	            return -1;
	        }
	    }
	}

	protected Handler	handler				= new Handler();
	/**
	 * Offers gallery and camera as sources; each starts an activity whose result comes back to
	 * onActivityResult.
	 */
	@SuppressWarnings("static-access")
	public class TakePhotoDialog extends Dialog {

		public TakePhotoDialog(Context context) {
			super(context, R.style.MyDialogStyle);
		}

		/**
		 * 自定Dialog的样式
		 */
		public void create() {
			// 加载Dialog布局
			takePhotoDialog = new TakePhotoDialog(PersonalInfoActivity.this);
			View popupView = LayoutInflater.from(PersonalInfoActivity.this)
					.inflate(R.layout.person_info_takephoto, null);

			LinearLayout takePhoto = (LinearLayout) popupView.findViewById(R.id.takePhoto);
			LinearLayout selectPhoto = (LinearLayout) popupView.findViewById(R.id.selectPhoto);

			// This view opens the gallery picker.
			takePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, IMAGE_REQUEST_CODE);
				}
			});

			// This view opens the camera and writes the capture to the shared file that
			// onActivityResult then crops.
			selectPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				}
			});
			
			int width = ActivityUtil.getDisplayWidth(PersonalInfoActivity.this);  
			takePhotoDialog.addContentView(popupView, 
		    		  new ViewGroup.LayoutParams((int)(width*0.7), ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// A touch outside the dialog closes it without a choice.
			takePhotoDialog.setCanceledOnTouchOutside(true);
			takePhotoDialog.show();
		}
	}

}
