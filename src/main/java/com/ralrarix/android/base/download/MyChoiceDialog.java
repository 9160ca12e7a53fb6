/*
 * Abstract confirmation dialog with two or three buttons, whose title text is set from the
 * constructor. Cancel and OK each call an abstract hook and then dismiss. The ignore button calls
 * an overridable hook that dismisses by default. Once the layout is inflated, the show flag
 * decides whether the ignore button and its companion divider view are visible.
 */
package com.ralrarix.android.base.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrarix.android.base.R;

public abstract class MyChoiceDialog extends Dialog {
    private TextView tip;
    private Button cancle, ok,ignore;
    private String title;
    private View view_left;
    /**
     * Left false by the two-argument constructor, so the ignore button starts hidden there.
     */
    private boolean show;

    public MyChoiceDialog(Context context, String title, boolean show) {
        super(context, R.style.Dialog);
        this.title = title;
        this.show = show;
    }

    public MyChoiceDialog(Context context, String title) {
        super(context, R.style.Dialog);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_dialog);
        tip = findViewById(R.id.tip);
        tip.setText(title);
        cancle = findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hook runs before dismiss, so subclasses still see the dialog open.
                onCancleClick();
                dismiss();
            }
        });

        view_left = findViewById(R.id.view_left);
        ignore = findViewById(R.id.ignore);
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here; an override that replaces onIgnoreClick must close the dialog
                // itself if needed.
                onIgnoreClick();
            }
        });
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick();
                dismiss();
            }
        });

        // Applied only after both views are looked up; calling setIgnore before onCreate would
        // dereference null views.
        setIgnore(show);
    }

    public abstract void onCancleClick();

    public abstract void onOkClick();

    public void onIgnoreClick(){
        dismiss();
    }

    /**
     * GONE removes both views from the layout rather than just hiding them.
     */
    public void setIgnore(boolean show) {
        if(show){
            ignore.setVisibility(View.VISIBLE);
            view_left.setVisibility(View.VISIBLE);
        }else{
            ignore.setVisibility(View.GONE);
            view_left.setVisibility(View.GONE);
        }
    }

}
