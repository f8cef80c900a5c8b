/*
 * Sets up the Zendesk support SDK with a token fetched from the backend, then reads the user's
 * support requests. getIdentity fetches the token, joins it with the app ID, client ID and URL
 * stored in SharePreManager, starts the SDK, and reports a (Type, State) pair. Type only echoes
 * the caller's purpose. getFeedbackHistory and hasNewReplay both need Support's provider store.
 * When that store is null, getFeedbackHistory asks for identity again with FEEDBACK, so its caller
 * has to watch identityLiveData and retry. initSuccess is static and shared by every instance.
 */
package com.ai.addxbind.devicebind.viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.SPUtils;
import com.ai.addx.model.ZenDeskConfig;
import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.response.ZenDeskResponse;
import com.ai.addxbase.contentprovider.MyApp;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxbase.zendesk.MyZendeskCallback;
import com.ai.addxbase.zendesk.ZenDeskRequestManager;
import com.ai.addxbase.zendesk.ZendeskManager;
import com.ai.addxbind.devicebind.view.LoadingDialog;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;
import com.zendesk.service.ErrorResponse;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import zendesk.support.ProviderStore;
import zendesk.support.Request;
import zendesk.support.Support;

public class ZenDeskViewModel extends RxViewModel {
    public MutableLiveData<Pair<Type,State>> identityLiveData = new MutableLiveData<>();
    public MutableLiveData<List<Request>> feedbackLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasNewReplayLiveData = new MutableLiveData<>();
    /**
     * Set true after the SDK starts, and set false again in getFeedbackHistory when no provider
     * store exists.
     */
    public static boolean initSuccess;



    public enum Type{
        HELP_CENTER,FEEDBACK,FEEDBACK_SILENCE,BIND_COURSE, INIT_ONLY
    }

    public enum State {
        GET_INDETITY_FAILED,INITED
    }

    public ZenDeskViewModel(Application application) {
        super(application);
    }

    /**
     * Type does not affect the request. It is posted back unchanged so the observer knows which
     * action to continue.
     */
    public void getIdentity(final Type type) {
        addSubscription(ApiClient.getInstance().getZendeskToken(new BaseEntry())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new HttpSubscriber<ZenDeskResponse>() {
                    @Override
                    public void doOnNext(ZenDeskResponse zenDeskResponse) {
                        // A negative result code counts as failure, the same as a network error.
                        // On success, the token comes from getData().
                        if(zenDeskResponse.getResult() < 0){
                            identityLiveData.setValue(new Pair<Type, State>(type,State.GET_INDETITY_FAILED));
                            return;
                        }
                        String zendeskAppid = SharePreManager.getInstance(MyApp.getInstance()).getZendeskAppid();
                        String zendeskClientid = SharePreManager.getInstance(MyApp.getInstance()).getZendeskClientid();
                        String zendeskUrl = SharePreManager.getInstance(MyApp.getInstance()).getZendeskUrl();
                        ZenDeskConfig config = new ZenDeskConfig();
                        // The SDK is set up non-anonymous, with the backend token as the user's
                        // identity.
                        config.setAnonymous(false);
                        config.setAppId(zendeskAppid);
                        config.setClientId(zendeskClientid);
                        config.setToken(zenDeskResponse.getData());
                        config.setUrl(zendeskUrl);
                        ZendeskManager.getInstance().initZendeskSdk(config);
                        LogUtils.d("zendesk", "init success");
                        // initSuccess is set before INITED is posted, so observers reacting to
                        // INITED already read true.
                        initSuccess = true;
                        identityLiveData.setValue(new Pair<Type, State>(type,State.INITED));
                    }

                    @Override
                    public void doOnError(Throwable throwable) {
                        super.doOnError(throwable);
                        // super.doOnError runs first for the base subscriber's handling. Then
                        // failure is posted with the caller's Type.
                        identityLiveData.setValue(new Pair<Type, State>(type,State.GET_INDETITY_FAILED));

                    }
                }));
    }

    public void getFeedbackHistory(Context activity) {
        ProviderStore providerStore = Support.INSTANCE.provider();
        if(providerStore != null){
            // LoadingDialog is built with this context, and an Android dialog needs an Activity
            // context to show.
            final LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();
            MyZendeskCallback<List<Request>> callback = new MyZendeskCallback<List<Request>>() {
                @Override
                public void onSuccess(List<Request> requests) {
                    loadingDialog.dismiss();
                    // The dialog is dismissed and the requests are saved even after a cancel.
                    // Cancelling only stops the LiveData post.
                    ZenDeskRequestManager.getInstance().saveRequests(requests);
                    if(isCanceled()){
                        return;
                    }
                    feedbackLiveData.setValue(requests);
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    loadingDialog.dismiss();
                    // Null tells observers the request failed. An empty list would instead mean
                    // success with no requests.
                    feedbackLiveData.setValue(null);

                }
            };
            providerStore.requestProvider().getAllRequests(callback);
            // The listener is attached after the request starts. A cancel only sets the flag
            // checked in onSuccess and does not stop the call.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.setCanceled(true);

                }
            });


        }else{
            // A missing provider store means the SDK is not ready, so identity is requested again
            // for FEEDBACK and no history is loaded in this call.
            initSuccess = false;
            getIdentity(Type.FEEDBACK);
            LogUtils.d("provider", "is null");
        }
    }

    public void hasNewReplay() {
        ProviderStore store = Support.INSTANCE.provider();
        // When the SDK is not ready, nothing is posted and no identity request is made.
        if (store != null) {
            store.requestProvider().getAllRequests(new MyZendeskCallback<List<Request>>() {
                @Override
                public void onSuccess(List<Request> requests) {
                    // hasNewReply runs before saveRequests stores the new list. The flag is
                    // persisted under the red-point key as well as posted.
                    boolean hasNewReply = ZenDeskRequestManager.getInstance().hasNewReply(requests);
                    SPUtils.getInstance(MyApp.getInstance()).put("KEY_ZEN_DESK_RED_POINT_VISIABLE",hasNewReply);
                    ZenDeskRequestManager.getInstance().saveRequests(requests);
                    hasNewReplayLiveData.setValue(hasNewReply);
                    LogUtils.d("hasNewReply", hasNewReply);

                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    // Errors are only logged. hasNewReplayLiveData and the stored flag keep their
                    // previous values.
                    LogUtils.d("isFeedbackNewMsg", errorResponse.toString());

                }
            });
        }

    }
}
