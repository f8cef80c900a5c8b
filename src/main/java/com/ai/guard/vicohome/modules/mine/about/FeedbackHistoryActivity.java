/*
 * Lists the user's Zendesk support requests with their comments, newest update first. Tapping a
 * row opens that request, and the add button opens question selection. onResume loads with a
 * loading dialog and pull-to-refresh reloads with the refresh indicator. Both go through
 * getAllRequest, which fetches all requests and then has getComments fetch each request's comments
 * without waiting on the others. callbackCount counts finished comment fetches, and
 * onGetCommentCallbackEnd ends the loading state once the count equals the number of requests;
 * loadGeneration discards callbacks from a superseded load. models is the list the adapter shows,
 * so it is filled in place and then refreshed with notifyDataSetChanged.
 */
package com.ai.guard.vicohome.modules.mine.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.addxbase.mvvm.BaseToolBarActivity;
import com.ai.addxbase.zendesk.ZenDeskRequestManager;
import com.ai.addxbind.devicebind.ui.SelectionQuestionActivity;
import com.ai.addxbind.devicebind.zendesk.Question;
import com.ai.guard.vicohome.R;
import com.ai.guard.vicohome.weiget.dialog.LoadingDialog;
import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import zendesk.support.CommentsResponse;
import zendesk.support.ProviderStore;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.Support;
import zendesk.support.request.RequestActivity;

public class FeedbackHistoryActivity extends BaseToolBarActivity {
    private CustomerRecycleView crvRecycleView;
    private RecyclerView recyclerView;
    private LoadingDialog dialog;
    private List<FeedbackHistoryModel> models;
    private FeedbackHistoryAdapter adapter;
    private FloatingActionButton fltButton;
    /**
     * Counts requests whose comment fetch finished, failed or was skipped in the current load; it
     * is reset to 0 before each load's comments are fetched.
     */
    private int callbackCount;
    /**
     * Incremented when a load starts fetching comments; callbacks from an earlier load are ignored.
     */
    private int loadGeneration;
    private Question question;

    @Override
    public String getToolBarTitle() {
        return getString(R.string.feedback);
    }

    @Override
    protected void doBeforeSetContentView(Bundle savedInstanceState) {
        super.doBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void initView() {
        models = new ArrayList<>();
        super.initView();
        fltButton = (FloatingActionButton) findViewById(R.id.fab_add);
        crvRecycleView = (CustomerRecycleView) findViewById(R.id.crv_feed_back_list);
        recyclerView = (RecyclerView) crvRecycleView.getRefreshableView();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter wraps models itself, so later clear and add calls change what it shows once
        // notifyDataSetChanged runs.
        adapter = new FeedbackHistoryAdapter(R.layout.item_feedback_history, models);
        recyclerView.setAdapter(adapter);
        question = (Question) getIntent().getSerializableExtra("SELECTTION_QUESTION");
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses any earlier dialog first, so dialog holds only one LoadingDialog.
     */
    private void showDialog() {
        dismissDialog();
        dialog = new LoadingDialog(this);
        dialog.show();
    }

    /**
     * loadMore is true for a pull-to-refresh. In that case no dialog is shown, and completion or
     * an error ends the refresh indicator instead of dismissing a dialog.
     */
    private void getAllRequest(boolean loadMore) {
        if (!loadMore) {
            showDialog();
        }
        ProviderStore provider = Support.INSTANCE.provider();
        if (provider != null) {
            RequestProvider requestProvider = provider.requestProvider();
            requestProvider.getAllRequests(new ZendeskCallback<List<Request>>() {
                @Override
                public void onSuccess(List<Request> result) {
                    // Stores the fetched requests through ZenDeskRequestManager, both as the
                    // request list and as read requests, before the displayed list is rebuilt.
                    ZenDeskRequestManager.getInstance().saveRequests(result);
                    ZenDeskRequestManager.getInstance().saveReadRequest(result);
                    models.clear();
                    callbackCount = 0;
                    // Invalidates comment callbacks still pending from an earlier load, because
                    // getComments captures this value.
                    loadGeneration++;
                    // Sorts by updatedAt in descending order: o2 is compared with o1, so a request
                    // updated later comes first.
                    Collections.sort(result, new Comparator<Request>() {
                        @Override
                        public int compare(Request o1, Request o2) {
                            Date updateAt = o1.getUpdatedAt();
                            return o2.getUpdatedAt().compareTo(updateAt);
                        }
                    });
                    getComments(loadMore, requestProvider, result);
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    if (loadMore) {
                        crvRecycleView.onRefreshComplete();
                    } else {
                        dismissDialog();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a request or from the new-question screen
        // shows fresh data.
        getAllRequest(false);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        crvRecycleView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getAllRequest(true);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes models directly because the adapter shows that same list.
                RequestActivity.builder()
                        .withRequest(models.get(position).getRequest())
                        .show(getContext());
            }
        });

        fltButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens question selection with FROM set to MY, the same extra that
                // toFeedbackHistoryActivity sets.
                Intent intent = new Intent(FeedbackHistoryActivity.this, SelectionQuestionActivity.class);
                intent.putExtra("FROM", "MY");
                startActivity(intent);
            }
        });
    }

    private void getComments(boolean loadMore, RequestProvider requestProvider, List<Request> result) {
        // Captured once per load and compared in each callback. After a reload bumps
        // loadGeneration, this load's late callbacks return without counting or adding.
        final int generation = loadGeneration;
        // With no requests no callback would ever finish the loading state
        if (result.isEmpty()) {
            onGetCommentCallbackEnd(result, loadMore);
            return;
        }
        for (Request request : result) {
            String id = request.getId();
            // A request without an id cannot be queried, so it counts as finished at once; if it
            // is the last one outstanding, this call ends the loading state.
            if (id == null) {
                callbackCount++;
                onGetCommentCallbackEnd(result, loadMore);
                continue;
            }
            requestProvider.getComments(request.getId(), new ZendeskCallback<CommentsResponse>() {
                @Override
                public void onSuccess(CommentsResponse response) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    callbackCount++;
                    FeedbackHistoryModel comment = new FeedbackHistoryModel();
                    comment.setRequest(request);
                    comment.setCommentsResponse(response);
                    models.add(comment);
                    // Comment fetches may finish in a different order from the requests, so the
                    // list is re-sorted by updatedAt after each addition to keep the newest first.
                    Collections.sort(models, new Comparator<FeedbackHistoryModel>() {
                        @Override
                        public int compare(FeedbackHistoryModel o1, FeedbackHistoryModel o2) {
                            Date updateAt = o1.getRequest().getUpdatedAt();
                            return o2.getRequest().getUpdatedAt().compareTo(updateAt);
                        }
                    });
                    onGetCommentCallbackEnd(result, loadMore);
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    // A failed comment fetch still counts toward completion, but its request is
                    // left out of the list.
                    callbackCount++;
                    onGetCommentCallbackEnd(result, loadMore);
                }
            });
        }
    }

    /**
     * Finishes the load only when every request has been counted. For example, with three requests
     * it acts on the third callback and does nothing on the first two.
     */
    private void onGetCommentCallbackEnd(List<Request> result, boolean loadMore) {
        if (callbackCount == result.size()) {
            adapter.notifyDataSetChanged();
            if (loadMore) {
                crvRecycleView.onRefreshComplete();
            } else {
                dismissDialog();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_history;
    }

    /**
     * When isMainActivityBack is true, FLAG_ACTIVITY_CLEAR_TOP clears the activities above an
     * existing FeedbackHistoryActivity in the task instead of stacking another copy.
     */
    public static void toFeedbackHistoryActivity(Context activity, boolean isMainActivityBack) {
        Intent intent = new Intent(activity, FeedbackHistoryActivity.class);
        intent.putExtra("FROM", "MY");
        if (isMainActivityBack) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }
}
