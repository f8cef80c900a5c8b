package com.ai.addxsettings.ui.aiassistant;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ai.addx.model.request.CarMarkLabel;
import com.ai.addxsettings.R;
import com.ai.addxsettings.ui.aiassistant.view.CarMarkCard;
import com.belvovia.common.ui.BaseDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Asks, card by card, whether the vehicles the cameras recognised are familiar. Each answer goes
 * to the listener (known / unknown with that label's id) and the next card follows; after the
 * last one the listener hears clear(). Closing the dialog reports the labels not answered as
 * pushed (seen), so they are not asked again.
 */
public class CarMarkCardListDialog extends BaseDialog {
    private final ArrayList<CarMarkLabel> labels;
    private final CarMarkCard.Listener listener;
    private int index;
    private FrameLayout cardContainer;
    private TextView count;

    public CarMarkCardListDialog(Context context, ArrayList<CarMarkLabel> labels, CarMarkCard.Listener listener) {
        super(context);
        this.labels = new ArrayList<>(labels);
        this.listener = listener;
        showCard();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_car_mark_card_list;
    }

    @Override
    public void initView() {
        cardContainer = findViewById(R.id.fl_car_cards);
        count = findViewById(R.id.tv_car_count);
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_car_close).setOnClickListener(v -> {
            ArrayList<String> unanswered = new ArrayList<>();
            for (int i = index; i < labels.size(); i++) {
                unanswered.add(labels.get(i).labelId);
            }
            listener.pushed(unanswered);
        });
    }

    @Override
    public boolean isFullDialog() {
        return false;
    }

    private void showCard() {
        cardContainer.removeAllViews();
        if (index >= labels.size()) {
            listener.clear();
            return;
        }
        count.setText((index + 1) + "/" + labels.size());
        CarMarkCard card = new CarMarkCard(getContext());
        card.bind(labels.get(index), (label, known) -> {
            ArrayList<String> ids = new ArrayList<>(Collections.singletonList(label.labelId));
            if (known) {
                listener.known(ids);
            } else {
                listener.unknown(ids);
            }
            index++;
            showCard();
        });
        cardContainer.addView(card);
    }
}
