/*
 * Shows the signed-in user's profile page and sends taps on its rows and buttons to other screens.
 * The page shows login id, photo, coin and credit totals and a sex icon. onCreateView inflates the
 * layout, then init binds every view, registers this fragment as the one click listener and takes
 * the user from the application singleton. onResume then refreshes the text through
 * updateUserInfo, so init must have set the user first. The logout button opens a confirm dialog
 * whose OK button opens the login screen and finishes the host activity.
 */
package com.hp.phone.answer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.answer.util.NetUtil;
import com.hp.phone.answer.util.ToastUtil;
import com.hp.phone.answer.widget.RoundImageView;
import com.hp.phone.wenba.R;

public class FragmentPersonal extends Fragment implements View.OnClickListener {
    private View mView;
    private TextView tvLoginId;
    private FrameLayout loadingLayout;
    private RoundImageView ivUserPhoto;
    private RelativeLayout layoutUser;
    private Button loginOut;
    private Button mBtChongZhi;
    private TextView mTvCoin;
    private TextView mTvCredits;
    /**
     * Stays null until init copies the reference from MyApplication; updateUserInfo and
     * loadUserPhoto dereference it without a check, so they may only run after init.
     */
    private User user = null;
    private ImageView idSex;
    private LinearLayout mLyCreditTask, idCredits, mLyChongzhi,mLyModifyPwd,mLyHelp,mLyAbout,mLyTeacher,mLyFeedBack;
    /**
     * Kept in a field so the anonymous button listeners inside the dialog can dismiss it.
     */
    private Dialog myDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; init needs mView set first, since every lookup goes through it.
        mView = inflater.inflate(R.layout.activity_personal, container, false);
        init();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shared user's fields on every return to this fragment, not only on first
        // creation.
        updateUserInfo();
    }

    /**
     * The two coin fields are added inside parentheses, so they combine before the "典币" suffix is
     * appended. Any XINGBIE other than exactly "男" shows the girl icon, and a null XINGBIE throws.
     */
    public void updateUserInfo() {
        loadUserPhoto();
        // Appending "" turns LOGINID into a string whatever its declared type, so setText gets
        // text rather than a resource id.
        tvLoginId.setText(user.LOGINID + "");
        mTvCoin.setText((user.Coin + user.GiveCoin) + "典币");
        mTvCredits.setText(user.Integral + "积分");
        if (user.XINGBIE.equals("男")) {
            idSex.setImageResource(R.drawable.person_sex_boy);
        } else {
            idSex.setImageResource(R.drawable.person_sex_girl);
        }
    }


    void init() {
        // The image loader is set up here because loadUserPhoto, called at the end of init, uses
        // downImage.
        ImageUtils.initImageLoader(getActivity());
        tvLoginId = (TextView) mView.findViewById(R.id.idLoginId);
        loadingLayout = (FrameLayout) mView.findViewById(R.id.idLayoutLoading);
        ivUserPhoto = (RoundImageView) mView.findViewById(R.id.idUserPhoto);
        layoutUser = (RelativeLayout) mView.findViewById(R.id.idLayoutUser);
        loginOut = (Button) mView.findViewById(R.id.idLogOut);
        mBtChongZhi = (Button) mView.findViewById(R.id.person_chongzhi);
        mTvCoin = (TextView) mView.findViewById(R.id.idCoin);
        mTvCredits = (TextView) mView.findViewById(R.id.idIntegral_tv);
        mLyChongzhi = (LinearLayout) mView.findViewById(R.id.idChongZhi);
        mLyCreditTask = (LinearLayout) mView.findViewById(R.id.idcredit_task_ly);
        mLyModifyPwd = (LinearLayout) mView.findViewById(R.id.idModifyPaw);
        mLyTeacher = (LinearLayout) mView.findViewById(R.id.idMyTeacher);
        mLyHelp = (LinearLayout) mView.findViewById(R.id.idHelp);
        idCredits = (LinearLayout) mView.findViewById(R.id.idCredits);
        idSex = (ImageView) mView.findViewById(R.id.idSex);
        mLyAbout = (LinearLayout) mView.findViewById(R.id.idAbout);
        mLyFeedBack = (LinearLayout) mView.findViewById(R.id.idFeedBack);
        layoutUser.setOnClickListener(this);
        loginOut.setOnClickListener(this);
        mLyChongzhi.setOnClickListener(this);
        idCredits.setOnClickListener(this);
        mLyCreditTask.setOnClickListener(this);
        mLyModifyPwd.setOnClickListener(this);
        mLyHelp.setOnClickListener(this);
        mLyAbout.setOnClickListener(this);
        mLyFeedBack.setOnClickListener(this);
        mLyTeacher.setOnClickListener(this);
        mBtChongZhi.setOnClickListener(this);
        // The fragment holds the application's user reference, and each later refresh reads
        // whatever that object holds at the time.
        user = MyApplication.getInstance().user;
        tvLoginId.setText(user.LOGINID);
        loadUserPhoto();
    }


    /**
     * A non-empty TOUXIANG is downloaded into the round image. Otherwise a default picture is
     * chosen, and only "女" gets the girl default. An unrecognised XINGBIE value therefore shows
     * user_default here but the girl sex icon in updateUserInfo.
     */
    void loadUserPhoto() {
        if ((user.TOUXIANG != null) && (user.TOUXIANG.length() > 0)) {
            ImageUtils.downImage(user.TOUXIANG, ivUserPhoto);
        } else {
            if (user.XINGBIE.equals("女")) {
                ivUserPhoto.setImageResource(R.drawable.girls_default);//显示女生默认头像
            } else {
                ivUserPhoto.setImageResource(R.drawable.user_default);
            }
        }
    }

    /**
     * The builder uses getActivity(), while the passed context is used only for the login intent.
     */
    private void ShwoUserLogoutDialog(final Context context) {
        myDialog = new AlertDialog.Builder(getActivity()).create();
        // show() comes before setContentView on the window, because AlertDialog installs its own
        // layout when shown, which would replace content set earlier.
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.my_tip_diaog);
        TextView mContentText = ((TextView) myDialog.getWindow().findViewById(R.id.MydialogContent));
        mContentText.setText(R.string.LogoutMessage);
        //设置确定按钮点击事件监听
        myDialog.getWindow().findViewById(R.id.MydialogEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity is finished so its window is not
                // left attached to a dead activity.
                myDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                intent.putExtra("main", 1);
                startActivity(intent);
                // Resets the static flags before leaving, so the next session starts with the
                // question filter back at true and the QQ flag cleared. With the QQ flag cleared,
                // password editing is allowed again.
                FragmentQuestionPager.MY_QUESTION_ISIN_3MONTH = true;
                LoginActivity.isFromQQ = false;
                // Finishing the host removes this screen from the back stack, so Back from the
                // login screen does not return to the signed-out profile.
                getActivity().finish();
            }
        });

        //设置取消按钮点击事件监听
        myDialog.getWindow().findViewById(R.id.MydialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One switch on the view id handles all listeners registered in init; ids that are not
        // listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.idLayoutUser: {
                Intent intent = new Intent(getActivity(), PersonalInfoActivity_.class);
                startActivity(intent);
                break;
            }
            case R.id.person_chongzhi: {
                // Without a network the handler shows a toast and returns, so no recharge screen
                // opens; the idChongZhi row below repeats the same check and target.
                if (!NetUtil.checkNet(getActivity())) {
                    ToastUtil.showLongText(getActivity(),getString(R.string.no_network));
                    return;
                }
                Intent intent = new Intent(getActivity(), CardProductActivity_.class);
                startActivity(intent);
                break;
            }
            case R.id.idChongZhi:
                if (!NetUtil.checkNet(getActivity())) {
                    ToastUtil.showLongText(getActivity(),getString(R.string.no_network));
                    return;
                }
                Intent intent = new Intent(getActivity(), CardProductActivity_.class);
                startActivity(intent);
                break;
            case R.id.idcredit_task_ly://积分任务
                Intent intentTask = new Intent(getActivity(), CreditTaskActivity_.class);
                startActivity(intentTask);
                break;
            case R.id.idCredits:
                Intent intentCredits = new Intent();
                intentCredits.setClass(getActivity(), CreditsActivity_.class);
                startActivity(intentCredits);
                break;
            case R.id.idModifyPaw:
                // When the static flag set by LoginActivity is true, password editing is refused
                // with a toast instead of opening PwdEditActivity.
                if (LoginActivity.isFromQQ) {
                    ToastUtil.showLongText(getActivity(), getString(R.string.cannot_modifypaw));
                } else {
                    Intent intentModify = new Intent(getActivity(), PwdEditActivity.class);
                    startActivity(intentModify);
                }
                break;
            case R.id.idMyTeacher://我的老师
                Intent intentTeacher = new Intent();
                intentTeacher.setClass(getActivity(), TeacherActivity.class);
                startActivity(intentTeacher);
                break;
            case R.id.idFeedBack:
                Intent intentFeedback = new Intent();
                intentFeedback.setClass(getActivity(), FeedbackActivity.class);
                startActivity(intentFeedback);
                break;
            case R.id.idHelp:
                Intent intentHelp = new Intent();
                intentHelp.setClass(getActivity(), HelpActivity.class);
                startActivity(intentHelp);
                break;
            case R.id.idAbout:
                Intent intentAbout = new Intent(getActivity(), AboutActivity_.class);
                startActivity(intentAbout);
                break;
            case R.id.idLogOut:
                // Only opens the confirmation; nothing is reset or closed until OK is tapped.
                ShwoUserLogoutDialog(getActivity());
                break;

            default:
                break;
        }
    }
}
