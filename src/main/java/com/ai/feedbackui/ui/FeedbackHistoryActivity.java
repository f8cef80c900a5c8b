/*
 * Shows the user's support requests as a list and reloads them whenever the screen resumes,
 * receives a new intent or is pulled to refresh. loadFeedbackList asks FeedbackCore for all
 * requests, saves them in FeedbackStore, keeps those tagged with the current tenant, sorts them
 * newest first and then asks the Zendesk request provider for each request's comments. The
 * isRefresh flag is passed down the whole chain and decides how the wait ends: a pull-to-refresh
 * ends the refresh indicator, any other load shows a LoadingDialog and later dismisses it.
 * loadedCount and feedbackItems are shared with the comment callbacks, and onCommentsLoaded
 * redraws the list only once loadedCount reaches the number of requests.
 */
package com.ai.feedbackui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovia.common.utils.Logger;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addxbase.CallBack;
import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.util.AppFuntionHelper;
import com.ai.feedbackcore.FeedbackCore;
import com.ai.feedbackcore.Question;
import com.ai.feedbackui.R;
import com.ai.feedbackui.model.FeedbackItem;
import com.ai.feedbackui.ui.store.FeedbackStore;
import com.alibaba.fastjson.JSON;
import com.base.resmodule.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import zendesk.support.CustomField;
import zendesk.support.ProviderStore;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.request.RequestActivity;

public class FeedbackHistoryActivity extends BaseToolBarActivity {

    private CustomerRecycleView refreshView;
    private RecyclerView recyclerView;
    private FeedbackHistoryAdapter feedbackAdapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and the adapter is
     * told through notifyDataSetChanged.
     */
    List<FeedbackItem> feedbackItems;
    /**
     * Number of requests whose comment loading has finished in the current load; onCommentsLoaded
     * compares it with the batch size.
     */
    int loadedCount;
    private LoadingDialog loadingDialog;


    @Override
    protected void initViews() {
        getMyToolBar().setRightText(R.string.feedback_add_new).setOnRightClickListener(v -> {
            SelectionQuestionActivity.Companion.toSelectionQuestionActivity(this);
        });
        feedbackItems = new ArrayList<>();
        refreshView = findViewById(R.id.crv_feed_back_list);
        // The refreshable container wraps the RecyclerView, so layout manager and adapter go on
        // the inner view.
        recyclerView = (RecyclerView) refreshView.getRefreshableView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        feedbackAdapter = new FeedbackHistoryAdapter(R.layout.item_feedback_history, feedbackItems);
        recyclerView.setAdapter(feedbackAdapter);
        Intent selectionQuestion = getIntent();
        Question selectedQuestion = (Question) selectionQuestion.getSerializableExtra("SELECTTION_QUESTION");
    }

    @Override
    protected void onResumeData() {
        loadFeedbackList(false);
    }


    /**
     * The window and isShowing checks skip dialogs that are detached or already closed.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.getWindow() != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    private void loadFeedbackList(boolean isRefresh) {
        if (!isRefresh) {
            // A dialog left from an earlier load is dismissed first so two overlapping loads don't
            // leave one stuck on screen.
            dismissLoading();
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
        FeedbackCore.getInstance().getFeedbackList(new CallBack<List<Request>>() {
            @Override
            public void onError(int i, @Nullable String s) {
                if (isRefresh) {
                    refreshView.onRefreshComplete();
                } else {
                    dismissLoading();
                }
            }

            @Override
            public void onSuccess(int i, String s, @Nullable List<Request> data) {
                // Both stores receive the full list before tenant filtering.
                FeedbackStore.getInstance().saveRequests(data);
                FeedbackStore.getInstance().saveReadRequest(data);
                List<Request> tenantRequests = filterTenantRequests(data);
                Logger.d(TAG, "onSuccess count:" + tenantRequests.size());
                // With no matching requests the wait is ended here, because loadComments would
                // start no callbacks and onCommentsLoaded would never run.
                if (tenantRequests.isEmpty()) {
                    completeRefresh(isRefresh);
                    return;
                }
                feedbackItems.clear();
                // Reset before the comment requests start so counts from an earlier load cannot
                // finish this one early.
                loadedCount = 0;
                Collections.sort(tenantRequests, new Comparator<Request>() {
                    @Override
                    public int compare(Request o1, Request o2) {
                        // The arguments are reversed for descending order, so a request updated on
                        // day 5 sorts before one updated on day 3.
                        return o2.getUpdatedAt().compareTo(o1.getUpdatedAt());
                    }
                });
                ProviderStore store = Support.INSTANCE.provider();
                if (store != null)
                    loadComments(isRefresh, store.requestProvider(), tenantRequests);
            }
        });
    }

    private void completeRefresh(boolean isRefresh) {
        if (isRefresh) {
            refreshView.onRefreshComplete();
        } else {
            dismissLoading();
        }
    }

    private void loadComments(boolean isRefresh, RequestProvider requestProvider, List<Request> data) {
        for (Request request : data) {
            // A request without an id cannot have comments fetched, so it counts as done at once;
            // if every request lacks an id, the last one ends the load.
            if (request.getId() == null) {
                loadedCount++;
                onCommentsLoaded(data, isRefresh);
                continue;
            }
            // One asynchronous fetch per request; the callback gets the whole list and isRefresh
            // so completion can be checked against data.size().
            requestProvider.getComments(request.getId(), new CommentsCallback(this, request, data, isRefresh));
        }
    }

    // Keeps requests whose tenant custom field matches the current tenant; a request that fails to parse is kept.
    private List<Request> filterTenantRequests(List<Request> data) {
        ArrayList<Request> result = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Request request = data.get(i);
            Logger.d(TAG, "index " + i + "zendesk single  : " + JSON.toJSONString(request));
            try {
                List<CustomField> customFields = request.getCustomFields();
                if (customFields != null) {
                    for (CustomField customField : customFields) {
                        // Only the first field with this id is checked; the break ends the search
                        // whether or not it matched, so requests with no such field or with null
                        // custom fields are dropped.
                        if (Objects.equals(customField.getId(), 360057326613L)) {
                            // Comparison ignores case, so a value "ABC" matches tenant "abc"; a
                            // null value drops the request.
                            if (customField.getValueString() != null && customField.getValueString().equalsIgnoreCase(AppFuntionHelper.INSTANCE.tenantId())) {
                                result.add(request);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                result.add(request);
            }
        }
        return result;
    }

    final void onCommentsLoaded(List<Request> data, boolean isRefresh) {
        // Runs once per finished request; with 3 requests only the call made when loadedCount is 3
        // redraws and ends the wait.
        if (loadedCount == data.size()) {
            feedbackAdapter.notifyDataSetChanged();
            if (isRefresh) {
                refreshView.onRefreshComplete();
            } else {
                dismissLoading();
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_history;
    }

    @Override
    public String getToolBarTitle() {
        return getString(R.string.feedback);
    }


    @Override
    protected void bindListeners() {
        // Pull-to-refresh passes true so the refresh indicator, not a dialog, shows progress.
        refreshView.setOnRefreshListener(refreshBase -> loadFeedbackList(true));
        feedbackAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The size check ignores a click on a position the list no longer holds.
            if (feedbackItems != null && feedbackItems.size() > position)
                RequestActivity.builder().withRequest(feedbackItems.get(position).getRequest()).show(getContext());
        });
    }

    /**
     * Adds a FROM extra of "MY"; when opened from a window, FLAG_ACTIVITY_CLEAR_TOP clears
     * activities stacked above an existing instance of this screen.
     */
    public static void toFeedbackHistoryActivity(Context context, boolean isFromWindow) {
        Intent intent = new Intent(context, FeedbackHistoryActivity.class);
        intent.putExtra("FROM", "MY");
        if (isFromWindow) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent triggers a full reload with the loading dialog.
        loadFeedbackList(false);
    }

    @Override
    protected void onPreCreate(@Nullable Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);
    }
}
