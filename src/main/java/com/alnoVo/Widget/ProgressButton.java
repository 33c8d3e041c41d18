/*
 * A plain Button subclass with the constructor used for XML inflation, plus a one-value state
 * enum.
 */
package com.alnoVo.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A download button; ButtonState is the state an app's button shows. */
public class ProgressButton extends Button {

    public enum ButtonState { BUTTON_STATE_NORMAL }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
