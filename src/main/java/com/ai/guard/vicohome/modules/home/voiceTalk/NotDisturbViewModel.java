/*
 * Each call sends one cloud request on an io thread and switches back to the main thread before
 * posting its result to its own LiveData, so screens observe the three LiveData fields instead of
 * taking callbacks. The requests are registered through the RxViewModel's addSubscription. Calls
 * do not depend on each other's order, and two calls of the same kind may both be in flight;
 * whichever answers last sets the value observers see.
 */
package com.ai.guard.vicohome.modules.home.voiceTalk;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.ai.addx.model.request.BaseEntry;
import com.ai.addx.model.request.NotDisturbEntry;
import com.ai.addx.model.response.BaseResponse;
import com.ai.addx.model.response.NotDisturbResponse;
import com.ai.addxbase.mvvm.RxViewModel;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.HttpSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Do-not-disturb for all of the user's cameras, kept on the cloud: switch it on for a number of
 * seconds, read its state (with the cloud's time, so the app can count the rest down), end it
 * early. A failed call posts null (set, state) or false (end).
 */
public class NotDisturbViewModel extends RxViewModel {
    /**
     * Holds only the latest answer; a later setNotDisturb call replaces it, and the same goes for
     * the two fields below.
     */
    public final MutableLiveData<NotDisturbResponse> setNotDisturbLiveData = new MutableLiveData<>();
    public final MutableLiveData<NotDisturbResponse> getNotDisturbStatueLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> closeNotDisturbLiveData = new MutableLiveData<>();

    public NotDisturbViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The seconds value goes to the cloud unchanged in a NotDisturbEntry; zero or negative values
     * are not checked here.
     */
    public void setNotDisturb(int seconds) {
        addSubscription(ApiClient.getInstance().setNotDisturb(new NotDisturbEntry(seconds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<NotDisturbResponse>() {
                    @Override
                    public void doOnNext(NotDisturbResponse response) {
                        // LiveData.setValue must run on the main thread, which the
                        // observeOn(AndroidSchedulers.mainThread()) step above ensures; without it
                        // the call would throw.
                        setNotDisturbLiveData.setValue(response);
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        setNotDisturbLiveData.setValue(null);
                    }
                }));
    }

    /**
     * Reads the current state without changing it, so it can be called again at any time, such as
     * on each return to the screen.
     */
    public void getNotDisturbStatue() {
        addSubscription(ApiClient.getInstance().getNotDisturbStatue(new BaseEntry())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<NotDisturbResponse>() {
                    @Override
                    public void doOnNext(NotDisturbResponse response) {
                        getNotDisturbStatueLiveData.setValue(response);
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        getNotDisturbStatueLiveData.setValue(null);
                    }
                }));
    }

    public void closeNotDisturb() {
        addSubscription(ApiClient.getInstance().closeNotDisturb(new BaseEntry())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<BaseResponse>() {
                    @Override
                    public void doOnNext(BaseResponse response) {
                        // A result of zero or more counts as success; a negative result, for
                        // example -1, posts false, the same as a network error.
                        closeNotDisturbLiveData.setValue(response.getResult() >= 0);
                    }

                    @Override
                    public void doOnError(Throwable e) {
                        closeNotDisturbLiveData.setValue(false);
                    }
                }));
    }
}
