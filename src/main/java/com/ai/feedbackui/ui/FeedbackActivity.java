/*
 * Screen for composing a feedback message with optional image or video attachments and sending it
 * through FeedbackCore. Attachments come from the system content picker; each becomes a rounded
 * thumbnail with a remove button, inserted into screenShotLayout, and its Uri is appended to
 * imageUris. The view's tag holds the same Uri, keeping views and list in step. Submit builds a
 * FeedbackRequest from the text, attachments, contact email, a device serial number, the origin
 * and the selected Question, and passes it to FeedbackCore with a FeedbackCallback. initView must
 * run before the listeners and result handling, since it creates imageUris and binds every view.
 */
package com.ai.feedbackui.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvovia.common.utils.Logger;
import com.belvovia.common.utils.NetworkUtil2;
import com.belvovia.common.utils.DensityUtils;
import com.belvovia.common.utils.UriUtils;
import com.ai.addx.model.UserBean;
import com.ai.addxbase.R;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.DeviceManager;
import com.ai.addxbase.util.ToastUtils;
import com.ai.feedbackcore.FeedbackCore;
import com.ai.feedbackcore.FeedbackRequest;
import com.ai.feedbackcore.Question;
import com.ai.feedbackcore.FeedbackFiles;
import com.base.resmodule.view.SimpleTextWatcher;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import shared.support.util.util.CommonUtils;

/**
 * description: 意见提交 页面
 */

public class FeedbackActivity extends BaseToolBarActivity implements View.OnClickListener{
    private EditText feedbackInput;
    private TextView textCount;
    private ImageView addImageButton;
    TextView submitButton;
    private LinearLayout screenShotLayout;
    private TextView imageCount;
    private EditText contactInput;
    /**
     * Holds attachment Uris in the same order as the thumbnail views; the remove handler and
     * onActivityResult update both together.
     */
    private List<Uri> imageUris;
    private String userSn;
    private Question question;

    /**
     * Gives every thumbnail the spacing on both sides, except index 0, which gets no start margin,
     * and index 3, which gets no end margin; with spacing 10, child 0 gets 0/10, child 1 gets
     * 10/10 and child 3 gets 10/0.
     */
    private void updateScreenShotMargins(int spacing){
        for (int i = 0;i<screenShotLayout.getChildCount();i++){
            View child = screenShotLayout.getChildAt(i);
            LinearLayout.LayoutParams childLayoutParam = (LinearLayout.LayoutParams)child.getLayoutParams();
            if(i == 0){
                childLayoutParam.setMarginStart(0);
                childLayoutParam.setMarginEnd(spacing);
            }else if(i == 3){
                childLayoutParam.setMarginStart(spacing);
                childLayoutParam.setMarginEnd(0);
            }else{
                childLayoutParam.setMarginStart(spacing);
                childLayoutParam.setMarginEnd(spacing);
            }
            child.setLayoutParams(childLayoutParam);
            child.invalidate();
        }
    }

    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public String getToolBarTitle() {
        return getString(R.string.feedback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK){
            return;
        }
        // 1000 is the request code used by the picker launched from onClick.
        if(requestCode == 1000){
            if(data == null){
                Logger.e(TAG,"onActivityResult,data=null");
                return;
            }
            Uri uri = data.getData();
            if(uri == null){
                Logger.e(TAG,"onActivityResult,uri=null");
                return;
            }
            File file=  UriUtils.uri2File(uri);
            if(file==null){
                Logger.e(TAG,"onActivityResult,uri to file=null");
                return;
            }
            String mieType = FeedbackFiles.getMimeType(file.getName());
            // 20*1024*1024 is 20,971,520 bytes; only videos are size-checked, and images of any
            // size are accepted.
            if(mieType.startsWith("video") && file.length() > 20*1024*1024){
                ToastUtils.showShort(R.string.video_max_below_20m);
                return;
            }
            int childCount = screenShotLayout.getChildCount();
            // An existing child is required because its measured size is copied for the new
            // thumbnail.
            if(childCount < 1){
                Logger.e(TAG,"childCount =0");
                return;
            }
            View childSample = screenShotLayout.getChildAt(childCount-1);
            int screenShotWidth = childSample.getWidth();
            int screenShotHeight = childSample.getHeight();
            // Available width is the layout width minus its start and end padding, for example
            // 1000 - 20 - 20 = 960 px, passed along with the thumbnail width and the count 4.
            int spacing = CommonUtils.calculateSpacing(screenShotWidth, 4, (screenShotLayout.getWidth()-screenShotLayout.getPaddingStart()-screenShotLayout.getPaddingEnd()), 6);
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(screenShotWidth,screenShotHeight);
            relativeLayout.setLayoutParams(relativeParams);
            // The Uri is stored on the container so the remove handler can find which list entry
            // belongs to this view.
            relativeLayout.setTag(uri);
            SimpleDraweeView screenShot = new SimpleDraweeView(getContext());
            RoundingParams roundingParams = new RoundingParams();
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setRoundingParams(roundingParams)
                    .build();
            roundingParams.setCornersRadius(DensityUtils.dp2px(8));
            screenShot.setHierarchy(hierarchy);
            screenShot.setImageURI(uri);
            relativeLayout.addView(screenShot);
            RelativeLayout.LayoutParams screenShotParams = (RelativeLayout.LayoutParams) screenShot.getLayoutParams();
            screenShotParams.height = screenShotHeight;
            screenShotParams.width = screenShotWidth;
            screenShot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageView removeButton = new ImageView(getContext());
            removeButton.setImageResource(R.mipmap.feedback_remove_pic);
            relativeLayout.addView(removeButton);
            RelativeLayout.LayoutParams removeParams = (RelativeLayout.LayoutParams) removeButton.getLayoutParams();
            removeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            removeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            removeParams.width = DensityUtils.dp2px(12);
            removeParams.height = DensityUtils.dp2px(12);
            removeParams.setMarginEnd(DensityUtils.dp2px(4));
            removeParams.topMargin = DensityUtils.dp2px(4);
            // Read before the Uri is added, so with two attachments already present the new view
            // is inserted at index 2, after the existing thumbnails and ahead of any later
            // children.
            int index = imageUris.size();
            removeButton.setOnClickListener(v->{
                Uri tmp = (Uri) relativeLayout.getTag();
                // List.remove(Object) removes the first equal Uri, so picking the same Uri twice
                // and removing one view drops only one list entry.
                imageUris.remove(tmp);
                screenShotLayout.removeView(relativeLayout);
                updateScreenShotMargins(spacing);
                imageCount.setText(String.format(Locale.getDefault(),"%d/%d",imageUris.size(), 4));
            });
            screenShotLayout.addView(relativeLayout,index);
            updateScreenShotMargins(spacing);
            // Added after the view is inserted so the index captured above stays correct; the
            // counter then shows the new size over 4, e.g. "3/4".
            imageUris.add(uri);
            imageCount.setText(String.format(Locale.getDefault(),"%d/%d",imageUris.size(), 4));
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_add_image){
            // EXTRA_MIME_TYPES lets the picker offer both videos and images, which a single
            // setType value cannot express.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
            intent.setType("video/* image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*","image/*"});
            startActivityForResult(intent,1000);
        }else if(v.getId() == R.id.tv_submit){
            if(!NetworkUtil2.isConnected(this)){
                ToastUtils.showShort(R.string.no_network);
                return;
            }
            // The button is disabled and a 10-second fallback re-enables it and hides the dialog,
            // whether or not the callback has arrived.
            submitButton.setEnabled(false);
            handler.postDelayed(()-> {
                    submitButton.setEnabled(true);
                    dismissLoadingDialog();
                },10000);
            showLoadingDialog();
            // An empty contact field is sent as the literal text "null". The serial number comes
            // from the USERSN extra, then the userSn field, then the first known device's serial
            // number, and finally the text "null" when no device exists; FROM defaults to "other".
            FeedbackRequest request = new FeedbackRequest.Builder()
                    .setAttachment(imageUris)
                    .setTextContent(feedbackInput.getText().toString())
                    .setEmailAddress(String.format("%s",TextUtils.isEmpty(contactInput.getText().toString())?"null":contactInput.getText().toString()))
                    .setUserSN(TextUtils.isEmpty(getIntent().getStringExtra("USERSN"))?((userSn==null || userSn.isEmpty())? new StringBuilder().append("").append((DeviceManager.getInstance().getAll()!=null && DeviceManager.getInstance().getAll().size()>0)?"" +DeviceManager.getInstance().getAll().get(0).getSerialNumber() : "null").toString():userSn):getIntent().getStringExtra("USERSN"))
                    .setFrom(
                            TextUtils.isEmpty(getIntent().getStringExtra("FROM"))?"other":getIntent().getStringExtra("FROM")
                    )
                    .setQuestion(question)
                    .build();
            FeedbackCore.getInstance().commitFeedback(request,new FeedbackCallback(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loading dialog in case the activity is destroyed while a submission is still
        // pending.
        dismissLoadingDialog();
    }

    @Override
    protected void addListeners() {
        feedbackInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Removes leading characters at or below the space character, which covers spaces
                // and control characters; for example, "  hi" becomes "hi" with length 2 and the
                // counter shows "2/500".
                if(s==null){
                    return;
                }
                String str = s.toString();
                int index = 0;
                // strip leading whitespace and control characters
                while (index<str.length() && str.charAt(index)<=' ')index++;
                String subString = str.substring(index);
                // Clearing and appending fire this watcher again, but the second pass finds
                // nothing to strip, so the rewrite does not loop.
                if(!str.equals(subString)){
                    s.clear();
                    s.append(subString);
                }
                int length = subString.length();
                // Submit is enabled only after at least one character remains once leading blanks
                // are removed.
                submitButton.setEnabled(length>=1);
                textCount.setText(String.format(Locale.getDefault(),"%d/%d",length,500));
            }
        });
        addImageButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }




    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        super.initView();
        // This is the same extra that onClick reads first, so the field matters only as the second
        // choice in that fallback order.
        userSn = getIntent().getStringExtra("USERSN");
        Logger.d(TAG,"mUserSnList---------:"+ userSn);
        imageUris = new ArrayList<>();
        feedbackInput = findViewById(R.id.et_feedback);
        textCount = findViewById(R.id.tv_text_count);
        addImageButton = findViewById(R.id.iv_add_image);
        submitButton = findViewById(R.id.tv_submit);
        screenShotLayout = findViewById(R.id.ll_screen_shot);
        imageCount = findViewById(R.id.tv_img_count);
        contactInput = findViewById(R.id.et_contact);
        // Prefills the contact field with the signed-in user's email; the user can still edit it
        // before submitting.
        if(AccountManager.getInstance().isLogin()){
            UserBean  userBean = AccountManager.getInstance().getUser();
            if(userBean != null){
                contactInput.setText(userBean.getEmail());
            }
        }

        // Any missing or non-Question extra falls back to Question.OTHERS, so question is never
        // null when the request is built.
        Serializable serializable = getIntent().getSerializableExtra("SELECTTION_QUESTION");
        if(serializable instanceof Question){
            question = (Question) serializable;
        }else{
            question = Question.OTHERS;
        }

    }
}
