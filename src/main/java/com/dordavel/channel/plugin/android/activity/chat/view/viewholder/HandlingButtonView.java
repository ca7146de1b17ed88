/*
 * Inflates the action-button layout into this frame, shows the label after MessageParserUtils
 * parsing, and handles its own touches. onTouch sets the pressed flag and then calls changeColor,
 * which reads that flag to pick the background of the bordered layout, so the flag must be written
 * before each recolor. A release inside the bounds also runs the stored Runnable.
 */
package com.dordavel.channel.plugin.android.activity.chat.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.view.textview.ChTextView;

import io.channel.plugin.android.model.color.ColorSpec;
import io.channel.plugin.android.util.MessageParserUtils;
import io.channel.plugin.android.view.base.ChFrameLayout;
import io.channel.plugin.android.view.layout.ChBorderLayout2;

/**
 * A button whose background follows the touch state. The listener fires when the finger is
 * released inside it.
 */
public class HandlingButtonView extends ChFrameLayout implements View.OnTouchListener {
    private final ColorSpec defaultBackColor = new ColorSpec.Semantic(R.color.ch_bg_white_low);
    private final ColorSpec pressedBackColor = new ColorSpec.Semantic(R.color.ch_bg_black_lighter);

    private final Runnable listener;
    private final ChBorderLayout2 borderActionButton;
    /**
     * True from ACTION_DOWN until the matching UP or CANCEL; only changeColor reads it.
     */
    private boolean isClicked = false;


    public HandlingButtonView(Context context, String label, Runnable listener) {
        super(context);
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.ch_holder_item_action_button, this);
        borderActionButton = findViewById(R.id.ch_borderActionButton);
        final ChTextView textView = findViewById(R.id.ch_textHandlingButton);
        final CharSequence sequence = MessageParserUtils.parseText(label);
        // Only the characters of the parsed sequence are set; toString drops any spans the parser
        // attached.
        textView.setText(sequence.toString());

        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isClicked = true;
                changeColor();
                break;
            }
            case MotionEvent.ACTION_UP: {
                isClicked = false;
                changeColor();

                // Runs only when the finger is released inside the view; a release outside it and
                // CANCEL only restore the color.
                if (motionEvent.getX() >= 0 && motionEvent.getX() < view.getWidth()
                        && motionEvent.getY() >= 0 && motionEvent.getY() < view.getHeight()) {
                    listener.run();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isClicked = false;
                changeColor();
                break;
            }
        }
        // Consuming ACTION_DOWN is what keeps the later MOVE, UP and CANCEL events of the gesture
        // coming here; MOVE itself changes nothing.
        return true;
    }

    private void changeColor() {
        borderActionButton.setBackColor(isClicked ? pressedBackColor : defaultBackColor);
    }
}
