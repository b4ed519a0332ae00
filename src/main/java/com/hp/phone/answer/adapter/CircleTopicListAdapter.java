/*
 * Builds rows for circle topics and hands row clicks to the caller's Handler as messages rather
 * than acting on them: what 1 with the position opens details, and what 4 is for the subject area.
 * Edit mode counts only when both bEditEnable and bIsEditMode are set; it swaps the avatar for a
 * delete button and suppresses the detail message. Child views are fetched through
 * CommonUtil.getViewHolder on every getView call.
 */
package com.hp.phone.answer.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.phone.answer.entity.CircleTopic;
import com.hp.phone.answer.util.CommonUtil;
import com.hp.phone.answer.util.DateTimeUtil;
import com.hp.phone.answer.util.ImageUtils;
import com.hp.phone.wenba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CircleTopicListAdapter  extends BaseAdapter {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private Activity mContext;
    private LayoutInflater inflater;
    private ArrayList<CircleTopic> circleTopic;
    /**
     * Whether this list allows edit mode at all.
     */
    private boolean bEditEnable = false;
    /**
     * Whether edit mode is currently on; only takes effect together with bEditEnable.
     */
    private boolean bIsEditMode = false;
    private Handler mHandler;
    public CircleTopicListAdapter(Activity context,Handler  handler, ArrayList<CircleTopic> topic) {
        mContext = context;
        circleTopic = topic;
        mHandler = handler;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.anim.loading_anim)   // 设置图片加载/解码过程中显示的图片
                .showImageForEmptyUri(R.drawable.ic_empty)  // 设置图片Uri为空或是错误的时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.ic_error)       // 设置图片加载/解码失败后的显示图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)                   // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
    }

    @Override
    public int getCount() {
        return circleTopic.size();
    }

    @Override
    public Object getItem(int position) {
        return circleTopic.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.circle_topic_item, null);
        }
        CommonUtil.getViewHolder(convertView, R.id.help_queston_item);
        ImageView imgheadPhoto = CommonUtil.getViewHolder(convertView, R.id.question_item_ico_img);
        TextView tvName = CommonUtil.getViewHolder(convertView, R.id.question_item_name_tv);
        TextView tvDate = CommonUtil.getViewHolder(convertView, R.id.question_item_date_tv);
        TextView tvQuestionTilte = CommonUtil.getViewHolder(convertView, R.id.question_item_title_tv);
        View lySubject = CommonUtil.getViewHolder(convertView, R.id.question_item_subject_ly);
        TextView tvAnswerNum = CommonUtil.getViewHolder(convertView, R.id.question_answer_num_tv);
        Button btnDel = CommonUtil.getViewHolder(convertView,R.id.idDelete);
        ImageView ivQuestionPic = CommonUtil.getViewHolder(convertView, R.id.question_item_questionImg);
        View lyJumpDe = CommonUtil.getViewHolder(convertView, R.id.idjumpdetail);
        // A null topic leaves the recycled row showing its previous content.
        CircleTopic info = circleTopic.get(position);

        //设置数据
        if (info != null) {
            tvName.setText(info.StuLoginId);
            tvDate.setText(
                    DateTimeUtil.getComparedTimeToString(info.DateTime));
            tvQuestionTilte.setText(info.Context);
            tvAnswerNum.setVisibility(View.VISIBLE);
            tvAnswerNum.setText(info.Counts + "");
            ImageUtils.downUserImage(mContext, info.StuTouxiang, imgheadPhoto);
            //有图有可以显示图片的显示，没有图就不显示该项
            if (info.Img == null || info.Img.length() == 0) {
                ivQuestionPic.setVisibility(View.GONE);
            } else {
                ivQuestionPic.setVisibility(View.VISIBLE);
                ImageUtils.downImageWithInit(mContext,R.drawable.circle_default,R.drawable.circle_default,info.Img,ivQuestionPic);
            }
        }

        //处于删除模式时，显示删除按钮，隐藏头像
        if (bIsEditMode && bEditEnable) {
            btnDel.setVisibility(View.VISIBLE);
            imgheadPhoto.setVisibility(View.INVISIBLE);
        } else {
            btnDel.setVisibility(View.INVISIBLE);
            imgheadPhoto.setVisibility(View.VISIBLE);
        }

        //跳转到话题详情
        lyJumpDe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equivalent to not both flags set, so the detail message is sent outside edit
                // mode and whenever editing is disabled.
                if (!bEditEnable || (bEditEnable && !bIsEditMode)) {
                    // position is final so each listener sends the index of the row it was bound
                    // to, even though the view is later recycled.
                    CommonUtil.SendMsg(mHandler, 1, position);
                }
            }
        });

        //点击话题区域，交由外部处理
        lySubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent whatever the edit state.
                CommonUtil.SendMsg(mHandler, 4, position);
            }
        });

        return convertView;
    }

    /**
     * Does not redraw; the change shows on the next notifyDataSetChanged.
     */
    public void setbEditEnable(boolean bEnable) {
        bEditEnable = bEnable;
    }

    public boolean isEditMode() {
        return bIsEditMode;
    }

    public void setEditMode(boolean bIsEditMode) {
        // Redraws only when the mode actually changes, so repeated calls with the same value cost
        // nothing.
        if (this.bIsEditMode != bIsEditMode) {
            this.bIsEditMode = bIsEditMode;
            notifyDataSetChanged();
        }
    }
}
