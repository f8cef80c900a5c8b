/*
 * Wraps the FeedbackCore support calls for feedback screens and publishes each result through one
 * of three LiveData fields instead of returning it. getIdentity fetches a feedback token and
 * initializes Zendesk, then reports success or failure tagged with the caller's Type.
 * getFeedbackHistory and hasNewReplay both fetch the request list, derive a new-reply flag through
 * FeedbackStore, persist that flag under a shared-preference key and save the list, but publish
 * different results. Only the identity call's Cancelable is kept, so it is the only one cancelled
 * in onCleared.
 */
package com.ai.feedbackui;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.belvovia.common.utils.Logger;
import com.belvovia.common.utils.SharedPreferenceUtil;
import com.ai.addxbase.contentprovider.MyApp;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxbase.CallBack;
import com.ai.addxbase.Cancelable;
import com.ai.feedbackcore.FeedbackCore;
import com.ai.feedbackui.ui.store.FeedbackStore;

import java.util.List;

import zendesk.support.Request;

public class ZenDeskViewModel extends RxViewModel {
    public enum Type{
        /**
         * 帮助中心
         */
        HELP_CENTER,
        /**
         * 意见反馈
         */
        FEEDBACK,
        FEEDBACK_SILENCE,
        /**
         * 绑定课程
         */
        BIND_COURSE,
        /**
         * 仅初始化zendesk信息
         */
        INIT_ONLY
    }

    public enum State{
        GET_INDETITY_FAILED,//获取身份失败
        INITED//初始化成功
    }

    /**
     * The Type is echoed back unchanged, so an observer can tell which flow (help center,
     * feedback, course binding and so on) triggered the identity request.
     */
    public MutableLiveData<Pair<Type,State>> identityState = new MutableLiveData<>();
    /**
     * Set to null when the fetch fails, so observers must treat null as an error and not as an
     * empty history.
     */
    public MutableLiveData<List<Request>> feedbackHistory = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasNewReplyState = new MutableLiveData<>();

    public ZenDeskViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Overwritten by each getIdentity call, so only the most recent request is cancelled when the
     * model is cleared.
     */
    private Cancelable identityRequest;
    public void getIdentity(Type type){
        identityRequest = FeedbackCore.getInstance().getFeedbackTokenAndInitZendesk(new CallBack<String>() {
            @Override
            public void onError(int code, @Nullable String msg) {
                identityState.setValue(new Pair<>(type,State.GET_INDETITY_FAILED));
            }

            @Override
            public void onSuccess(int code, String msg, @Nullable String data) {
                identityState.setValue(new Pair<>(type,State.INITED));
            }
        });
    }

    public void getFeedbackHistory(){
        FeedbackCore.getInstance().getFeedbackList(new CallBack<List<Request>>() {
            @Override
            public void onError(int code, @Nullable String msg) {
                Logger.d(ZenDeskViewModel.this.getTAG(),"code :"+code+",msg :"+msg);
                feedbackHistory.setValue(null);
            }

            @Override
            public void onSuccess(int code, String msg, @Nullable List<Request> data) {
                Logger.d(ZenDeskViewModel.this.getTAG(),"code :"+code+",msg :"+msg);

                // The flag is computed from the fetched list before saveRequests stores that list;
                // keep this order in both fetch methods.
                boolean hasNewReply = FeedbackStore.getInstance().hasNewReply(data);
                SharedPreferenceUtil.getInstance(MyApp.getInstance())
                        .put("KEY_ZEN_DESK_RED_POINT_VISIABLE",hasNewReply);
                FeedbackStore.getInstance().saveRequests(data);
                feedbackHistory.setValue(data);
            }
        });
    }

    public void hasNewReplay(){
        FeedbackCore.getInstance().getFeedbackList(new CallBack<List<Request>>() {
            // Failures are ignored here, so hasNewReplyState keeps its previous value and the
            // stored red-point flag is left unchanged.
            @Override
            public void onError(int code, @Nullable String msg) {
            }

            @Override
            public void onSuccess(int code, String msg, @Nullable List<Request> data) {
                boolean hasNewReply = FeedbackStore.getInstance().hasNewReply(data);

                SharedPreferenceUtil.getInstance(MyApp.getInstance())
                        .put("KEY_ZEN_DESK_RED_POINT_VISIABLE",hasNewReply);
                FeedbackStore.getInstance().saveRequests(data);

                hasNewReplyState.setValue(hasNewReply);
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
        if(identityRequest!=null){
            identityRequest.cancel();
        }
    }
}
