package com.ai.addxsettings.ui.aiassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ai.addx.model.request.CarMarkLabel;
import com.ai.addxsettings.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One vehicle the cameras keep seeing, as a card: its picture and the question whether it is a
 * familiar vehicle, with "known" and "unknown" buttons.
 */
public class CarMarkCard extends FrameLayout {
    private final SimpleDraweeView cover;
    private final TextView known;
    private final TextView unknown;
    private CarMarkLabel label;

    public CarMarkCard(Context context) {
        this(context, null);
    }

    public CarMarkCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_car_mark_card, this, true);
        cover = findViewById(R.id.iv_car_cover);
        known = findViewById(R.id.tv_car_known);
        unknown = findViewById(R.id.tv_car_unknown);
    }

    /** Shows the label; onAnswer hears the label and true for "known", false for "unknown". */
    public void bind(CarMarkLabel label, Answer onAnswer) {
        this.label = label;
        if (label.coverImageUrl != null) {
            cover.setImageURI(label.coverImageUrl);
        }
        known.setOnClickListener(v -> onAnswer.onAnswer(this.label, true));
        unknown.setOnClickListener(v -> onAnswer.onAnswer(this.label, false));
    }

    public interface Answer {
        void onAnswer(CarMarkLabel label, boolean known);
    }

    /**
     * What the user did with a set of cards: pushed (the cards were seen and closed; their label
     * ids), known or unknown (the label ids answered), clear (no card is left).
     */
    public interface Listener {
        void pushed(java.util.ArrayList<String> list);

        void known(java.util.ArrayList<String> list);

        void unknown(java.util.ArrayList<String> list);

        void clear();
    }
}
