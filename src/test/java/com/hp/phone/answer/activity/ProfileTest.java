/*
 * Exercises the personal-info screen, PersonalInfoActivity_, reached from MainActivity's me tab.
 * The tests cover saving the profile, picking or taking a photo through the crop step, input
 * checks, and lists read from a cache when the server can't be reached. Native graphics mode gives
 * real bitmaps, so colours and sizes survive encoding, upload and decoding. Each test waits for
 * the city spinner to fill before touching the form, because the lists arrive asynchronously.
 * Results are checked on the server record, on the in-memory user and on the me tab after main
 * resumes.
 */
package com.hp.phone.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.hp.phone.answer.AppTest;
import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.User;
import com.hp.phone.wenba.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

	@Test
	public void editProfileSavesToServerAndShowsOnMeTab() throws Exception {
		loggedIn("xiaoming");
		openTab(R.id.main_domain_tv).findViewById(R.id.idLayoutUser).performClick();
		// The intent the me tab started is used to launch the info screen, so the screen gets the
		// same extras.
		PersonalInfoActivity_ info = start(PersonalInfoActivity_.class, shadowOf(main.get()).getNextStartedActivity());
		// MainActivity stays paused while the info screen covers it; the resume below makes the me
		// tab show the saved user.
		main.pause();
		waitFor("the lists", () -> info.spinnerCity.getCount() > 0);

		info.editName.setText("王小明");
		info.editEmail.setText("xm@example.com");
		choose(info.spinnerSex, "女");
		choose(info.SpinnerUserGrade, "初二");
		// The province is chosen before the city because choosing a province refills the city
		// list.
		choose(info.spinnerSheng, "湖北");
		choose(info.spinnerCity, "宜昌");
		info.idEnter.performClick();
		waitFor("the save", info::isFinishing);

		assertEquals("用户信息更新成功!", ShadowToast.getTextOfLatestToast());
		User saved = fromServer("xiaoming");
		// All fields go into one joined string, so a mismatch shows every stored value at once.
		// Sex is stored as text; grade, province and city each as an id plus a name; and the save
		// leaves the user with 20 points.
		assertEquals("王小明|xm@example.com|女|g8|初二|p42|湖北|p42-2|宜昌|20", saved.USNAME + "|" + saved.EMAIL + "|" + saved.XINGBIE + "|"
				+ saved.NIANJI + "|" + saved.NIANJINAME + "|" + saved.SHENG + "|" + saved.SHENGNAME + "|" + saved.CITY + "|" + saved.CITYNAME + "|" + saved.Integral);
		main.resume();
		ImageView sex = (ImageView) main.get().findViewById(R.id.idSex);
		assertEquals(R.drawable.person_sex_girl, shadowOf(sex.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pickedPhotoIsCroppedUploadedAndShown() throws Exception {
		loggedIn("xiaohong");
		openTab(R.id.main_domain_tv);
		main.pause();
		// Started with no intent, as when the screen is opened directly.
		PersonalInfoActivity_ info = start(PersonalInfoActivity_.class, null);
		waitFor("the lists", () -> info.spinnerCity.getCount() > 0);

		info.idLayoutPhoto.performClick();
		// The dialog's takePhoto button starts a gallery pick; the picked media URI is handed back
		// as its result.
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The crop hands back the image as a bitmap under the "data" extra; a 320-pixel red square
		// is used so it can be recognised after upload.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(View.VISIBLE, info.userPhoto.getVisibility());
		assertEquals(Color.RED, ((BitmapDrawable) info.userPhoto.getDrawable()).getBitmap().getPixel(160, 160));

		info.editName.setText("李小红");
		info.editEmail.setText("xh@example.com");
		info.idEnter.performClick();
		waitFor("the save", info::isFinishing);
		String url = fromServer("xiaohong").TOUXIANG;
		Bitmap uploaded = BitmapFactory.decodeStream(new URL("http://" + url).openStream());
		assertEquals(320, uploaded.getWidth());
		main.resume();
		ImageView avatar = (ImageView) main.get().findViewById(R.id.idUserPhoto);
		// The me tab loads the avatar asynchronously after resume, so the test waits for a red
		// pixel instead of checking once.
		waitFor("the new avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);
	}

	@Test
	public void takenPhotoIsCroppedFromTheCameraFileAndCancelKeepsTheAvatar() throws Exception {
		loggedIn("xiaohua");
		PersonalInfoActivity_ info = open();
		// Registered under MediaStore's authority before the camera starts, so the screen's call
		// to the media provider gets an answer.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		info.idLayoutPhoto.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selectPhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera returns no data; the crop then reads the fixed file faceImage.jpg in external
		// storage.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "faceImage.jpg")), crop.intent.getData());

		// Cancelling the crop keeps the default avatar view shown and the chosen-photo view
		// hidden.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, info.ivUserPhoto.getVisibility());
		assertEquals(View.INVISIBLE, info.userPhoto.getVisibility());
	}

	@Test
	public void saveNeedsNameAndValidEmailAndAChange() throws Exception {
		loggedIn("xiaogang");
		PersonalInfoActivity_ info = open();
		info.editEmail.setText("xg@example.com");
		// The name is checked first, so with only an email set the name prompt comes back.
		assertEquals("请输入真实姓名!", save(info));
		info.editName.setText("张小刚");
		info.editEmail.setText("xg.example.com");
		assertEquals("请准确输入正确的电子邮箱!", save(info));
		// The refused save sent nothing, so the server's email is still empty.
		assertEquals("", fromServer("xiaogang").EMAIL);
		info.editEmail.setText("xg@example.com");
		save(info);
		waitFor("the save", info::isFinishing);

		PersonalInfoActivity_ again = open();
		// A screen opened again with no edits refuses to save; changing one field then reaches the
		// server.
		assertEquals("没有修改任何信息!", save(again));
		again.editName.setText("张刚");
		save(again);
		waitFor("the name", () -> "张刚".equals(fromServer("xiaogang").USNAME));
	}

	@Test
	public void listsComeFromTheCacheWhenTheServerIsGone() throws Exception {
		loggedIn("xiaoli");
		// Opened once online so the grade, province and city lists are cached before the server
		// address is switched to one that can't be reached.
		open();
		System.setProperty("wenba.server", unreachableServer());
		PersonalInfoActivity_ cached = open();
		assertEquals(6, cached.SpinnerUserGrade.getCount());
		choose(cached.spinnerSheng, "湖北");
		assertEquals("武汉,襄阳,宜昌", items(cached.spinnerCity));

		// a save the server never gets says so and leaves the user as it was
		String name = MyApplication.getInstance().user.USNAME;
		cached.editName.setText("李小");
		cached.editEmail.setText("xl@example.com");
		save(cached);
		waitFor("the failure", () -> ShadowToast.showedToast("用户信息更新失败，请稍后重试!"));
		assertEquals(name, MyApplication.getInstance().user.USNAME);
	}

	/** The device's media provider, which files a camera's output file before the camera starts. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private PersonalInfoActivity_ open() throws Exception {
		PersonalInfoActivity_ info = start(PersonalInfoActivity_.class, null);
		waitFor("the lists", () -> info.spinnerCity.getCount() > 0);
		return info;
	}

	private static String save(PersonalInfoActivity_ info) {
		info.idEnter.performClick();
		// Idling runs the work the click posted; the latest toast is returned, which is an earlier
		// one if this click showed none.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String items(Spinner spinner) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) {
			// Items are joined with commas and no spaces; an empty spinner gives "".
			s.append(i > 0 ? "," : "").append(spinner.getItemAtPosition(i));
		}
		return s.toString();
	}

	@SuppressWarnings("unchecked")
	private static void choose(Spinner spinner, String item) {
		// The position of the item's text in the adapter is selected, and idling lets the
		// selection listener run before the next step, such as refilling cities after a province.
		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
		ShadowLooper.idleMainLooper();
	}
}
