/*
 * Drives the help and feedback screens under Robolectric against the test cloud and desk that
 * HelpRig starts, each test first signing up a user and making it current. Desk state is read back
 * through the Support provider's request calls, whose callbacks the helpers expect to have run
 * before the call returns, while screens opened by intents are picked up with Flow.follow. Rows of
 * a RecyclerView are found only after the list helper forces a measure and layout pass. The red
 * dot is read through the view model's hasNewReplay after queued work has been allowed to finish.
 */
package com.ai.guard.vicohome.modules.mine.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.a4xstandarddesign.CustomerRecycleView;
import com.ai.addxbase.contentprovider.MyApp;
import com.ai.addxbase.zendesk.ZenDeskRequestManager;
import com.ai.addxbase.zendesk.ZendeskManager;
import com.ai.addxbind.devicebind.ui.ScanQrCodeActivity;
import com.ai.addxbind.devicebind.ui.SelectionQuestionActivity;
import com.ai.addxbind.devicebind.viewmodel.ZenDeskViewModel;
import com.ai.addxsettings.ui.share.AlbumActivity;
import com.ai.feedbackui.ui.CustomHelperCenterActivity;
import com.ai.feedbackui.ui.FeedbackActivity;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.ai.guard.vicohome.HelpRig;
import com.ai.guard.vicohome.R;
import com.belvovia.common.utils.SPUtils;
import com.belvovia.common.utils.ViewModelHelper;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zendesk.support.CommentsResponse;
import zendesk.support.CreateRequest;
import zendesk.support.CustomField;
import zendesk.support.HelpDesk;
import zendesk.support.Request;
import zendesk.support.Support;
import zendesk.support.request.RequestActivity;

/**
 * Help and feedback, from the intents the Mine tab sends (the Mine tab is the home area's): the help
 * centre, past requests with their replies and the red dot of an unread reply, and a new request
 * from the list of issues through the camera's QR code to the history.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CloudTestApp.class)
public class HelpAndFeedbackTest {

    /** Mine's view model set up the desk for the user (MineFragment does it for each item). */
    private static ZenDeskViewModel deskReady(FragmentActivity host, ZenDeskViewModel.Type type) {
        ZenDeskViewModel viewModel = ViewModelHelper.get(ZenDeskViewModel.class, host);
        viewModel.getIdentity(type);
        // getIdentity answers through identityLiveData; polling until it holds a value keeps the
        // assertion below from reading null, and the pair's second element must be INITED before
        // any desk screen or request call is used.
        Flow.waitUntil("the help-desk identity", () -> viewModel.identityLiveData.getValue() != null);
        assertEquals(ZenDeskViewModel.State.INITED, viewModel.identityLiveData.getValue().second);
        return viewModel;
    }

    private static boolean redDot(ZenDeskViewModel viewModel) {
        // hasNewReplay only starts the check; Flow.idle lets the queued work post its answer, so
        // the LiveData read below reflects this call.
        viewModel.hasNewReplay();
        Flow.idle();
        return viewModel.hasNewReplayLiveData.getValue();
    }

    private static RecyclerView list(CustomerRecycleView view) {
        RecyclerView list = (RecyclerView) view.getRefreshableView();
        // Exact 1080 by 1920 specs followed by layout give the list a real size and bind its
        // visible rows; without this pass findViewHolderForAdapterPosition returns null and the
        // callers' itemView reads fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static List<Request> deskRequests() {
        List<Request> found = new ArrayList<>();
        // The list is filled from the callback, so it is complete only if the provider calls back
        // before getAllRequests returns; callers take get(0), which in these tests is the single
        // request made so far.
        Support.INSTANCE.provider().requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> result) {
                found.addAll(result);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // A desk error becomes an AssertionError carrying the desk's reason, rather than
                // an empty list that would fail later at get(0).
                throw new AssertionError(errorResponse.getReason());
            }
        });
        return found;
    }

    @Test
    public void helpCentreOpensOnceTheDeskKnowsTheUser() {
        HelpRig.start();
        HelpRig.use(HelpRig.signUp("ann@mail.example", "Ann"));
        // The bare FragmentActivity only hosts the view model and launches the screens.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Mine's "help centre" before the desk is set up: the identity first, then the help centre
        deskReady(host, ZenDeskViewModel.Type.HELP_CENTER);
        // showHelpCenter starts the help screen as an activity, which Flow.follow below picks up
        // and builds.
        ZendeskManager.getInstance().showHelpCenter(host);

        CustomHelperCenterActivity help = Flow.follow(CustomHelperCenterActivity.class);
        // The first child of the content view is the screen's root layout; the test expects the
        // WebView at index 0 of it and the SDK's contact button at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        WebView pages = (WebView) root.getChildAt(0);
        // The shadow records the last URL the WebView was asked to load, here the test cloud's
        // base URL plus /help/hc, with no network involved.
        assertEquals(Flow.cloud().baseUrl() + "/help/hc", shadowOf(pages).getLastLoadedUrl());
        // the app's own help centre offers no "contact us" of the SDK (feedback has its own item)
        assertEquals(View.GONE, ((Button) root.getChildAt(1)).getVisibility());
    }

    @Test
    public void pastRequestsShowTheirRepliesAndAnUnreadReplyLightsTheRedDot() {
        HelpRig.start();
        HelpRig.use(HelpRig.signUp("ann@mail.example", "Ann"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // INIT_ONLY sets up the identity without opening any screen; with no requests yet the red
        // dot starts off.
        ZenDeskViewModel mine = deskReady(host, ZenDeskViewModel.Type.INIT_ONLY);
        assertFalse(redDot(mine));

        // Ann wrote to support earlier; her own request is no reply
        CreateRequest create = new CreateRequest();
        create.setSubject("No sound");
        create.setDescription("No sound in live view");
        // The empty onSuccess is enough because the request is read back later through
        // deskRequests.
        Support.INSTANCE.provider().requestProvider().createRequest(create, new ZendeskCallback<Request>() {
            @Override
            public void onSuccess(Request result) {
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                throw new AssertionError(errorResponse.getReason());
            }
        });
        // A request holding only the user's own comment must not count as an unread reply.
        assertFalse(redDot(mine));
        // This id ties together the agent reply, the history row text and the conversation below.
        String id = deskRequests().get(0).getId();

        // an agent answers: the red dot, kept for the next start
        HelpDesk.agentReply(id, "Please turn the speaker on");
        assertTrue(redDot(mine));
        // The flag is also stored in SPUtils under this key, so the red dot can be shown again
        // after a restart until the reply is seen.
        assertTrue(SPUtils.getInstance(MyApp.getInstance()).getBoolean("KEY_ZEN_DESK_RED_POINT_VISIABLE"));

        // Mine's "feedback" with a history: the requests, each with its latest comment
        assertTrue(ZenDeskRequestManager.getInstance().hasRequestHistory());
        FeedbackHistoryActivity.toFeedbackHistoryActivity(host, false);
        FeedbackHistoryActivity history = Flow.follow(FeedbackHistoryActivity.class);
        RecyclerView rows = list(history.findViewById(R.id.crv_feed_back_list));
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // The subject line is the request id, a dash and the subject, so an id of 42 with subject
        // No sound reads 42-No sound.
        assertEquals(id + "-No sound", ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals("Please turn the speaker on", ((TextView) row.findViewById(R.id.tv_last_comment_body)).getText().toString());
        // seen: no red dot any more
        assertFalse(redDot(mine));

        // the whole conversation
        row.performClick();
        RequestActivity conversation = Flow.follow(RequestActivity.class);
        ViewGroup lines = (ViewGroup) ((ViewGroup) ((ViewGroup) conversation.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Index 1 holds the user's description and index 2 the agent reply, each prefixed by who
        // wrote it.
        assertEquals("Me: No sound in live view", ((TextView) lines.getChildAt(1)).getText().toString());
        assertEquals("Support: Please turn the speaker on", ((TextView) lines.getChildAt(2)).getText().toString());
    }

    @Test
    public void aNewRequestGoesFromTheIssueThroughTheCameraCodeToTheHistory() throws Exception {
        HelpRig.start();
        HelpRig.use(HelpRig.signUp("ann@mail.example", "Ann"));
        // Both pictures are QR images saved where the album reads them: one encodes the camera
        // serial, the other, screenshot.png, is attached to the request later.
        HelpRig.qrPicture("SN0000000007", "camera-label.png");
        File screenshot = HelpRig.qrPicture("black screen", "screenshot.png");
        Activity host = HelpRig.host();

        // Mine's "feedback" without a history: the issues
        host.startActivity(new Intent(host, SelectionQuestionActivity.class).putExtra("FROM", "FIRST"));
        SelectionQuestionActivity issues = Flow.follow(SelectionQuestionActivity.class);
        RecyclerView rows = issues.findViewById(R.id.rv_question);
        // Same manual layout as list(), since this is a plain RecyclerView; the row at adapter
        // position 1 is the issue that the feedback extras below must show as LIVE.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Flow.tap(issues, R.id.tv_next);

        // the camera's QR code, from a picture on the phone
        ScanQrCodeActivity scan = Flow.follow(ScanQrCodeActivity.class);
        // choose_qr_code asks the album for a picture for a result instead of scanning with the
        // camera.
        Flow.tap(scan, R.id.choose_qr_code);
        AlbumActivity album = HelpRig.followForResult(scan, AlbumActivity.class);
        GridView pictures = album.findViewById(R.id.gv_album);
        // Both saved pictures are listed.
        assertEquals(2, pictures.getCount());
        // The test does not fix the album's order, so the index of camera-label.png is found by
        // name: if position 0 is screenshot.png, label becomes 1.
        int label = ((File) pictures.getItemAtPosition(0)).getName().equals("camera-label.png") ? 0 : 1;
        pictures.performItemClick(null, label, label);
        // returnResult hands the chosen picture back to the scan screen, which reads the serial
        // from it and opens the feedback form.
        HelpRig.returnResult(scan, album);

        // write, attach, send
        FeedbackActivity feedback = Flow.follow(FeedbackActivity.class);
        // The serial from the QR code and the chosen issue reach the form as intent extras.
        assertEquals("SN0000000007", feedback.getIntent().getStringExtra("USERSN"));
        assertEquals(com.ai.feedbackcore.Question.LIVE, feedback.getIntent().getSerializableExtra("SELECTTION_QUESTION"));
        Flow.type(feedback, R.id.et_feedback, "The live view stays black");
        Flow.tap(feedback, R.id.iv_add_image);
        // iv_add_image starts a GET_CONTENT pick for a result; answering it with the screenshot's
        // file URI attaches one image.
        assertEquals(Intent.ACTION_GET_CONTENT, HelpRig.startedForResult(feedback).getAction());
        HelpRig.answer(feedback, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot)));
        // The counter shows attached images over the allowed number, here 1 of 4.
        assertEquals("1/4", Flow.text(feedback, R.id.tv_img_count));
        Flow.tap(feedback, R.id.tv_submit);
        // Waiting lets the upload and the request creation finish before the next screen is
        // checked.
        Flow.waitForScreen();

        // it is in the history, with the camera's serial number, the issue and the picture
        FeedbackHistoryActivity history = Flow.follow(FeedbackHistoryActivity.class);
        // Sending finishes the form and opens the history.
        assertTrue(feedback.isFinishing());
        View row = list(history.findViewById(R.id.crv_feed_back_list)).findViewHolderForAdapterPosition(0).itemView;
        Request request = deskRequests().get(0);
        assertEquals(request.getId() + "-The live view stays black", ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());
        // The attachments area is visible because the request carries the screenshot.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_attachments).getVisibility());
        String sn = null;
        // The loop keeps the value of the last custom field whose id equals this constant; if none
        // matches, sn stays null and the assertion fails.
        for (CustomField field : request.getCustomFields()) {
            if (field.getId() == 360055573334L) {
                sn = field.getValueString();
            }
        }
        assertEquals("SN0000000007", sn);
        CommentsResponse[] comments = new CommentsResponse[1];
        // The callback fills the one-slot array; an error leaves it null, which assertNotNull then
        // reports.
        Support.INSTANCE.provider().requestProvider().getComments(request.getId(), new ZendeskCallback<CommentsResponse>() {
            @Override
            public void onSuccess(CommentsResponse result) {
                comments[0] = result;
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
            }
        });
        assertNotNull(comments[0]);
        // The first comment's first attachment must carry the screenshot's file name.
        assertEquals("screenshot.png", comments[0].getComments().get(0).getAttachments().get(0).getFileName());
    }
}
