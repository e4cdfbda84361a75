/*
 * Inflates the footer layout into this LinearLayout and makes the statement tab show a mini
 * statement through MiniStmnt.showStOrError, for the alias stored as "acc0" and the number stored
 * as "phonenumber".
 */
package com.quavano.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavano.ui.R;
import com.quavano.ui.retrofit.MiniStmnt;
import com.quavano.ui.util.Util;

public class Footer extends LinearLayout {
    Context context;
    private ImageView stmnt_button, saved_txn_button,help_button;
    public Footer(Context context, AttributeSet attrs) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.footer, this);

        stmnt_button = (ImageView) findViewById(R.id.tab_stmnt);
        saved_txn_button = (ImageView) findViewById(R.id.tab_saved_txn);
        help_button = (ImageView) findViewById(R.id.tab_help);

        // Must follow the findViewById calls, because it dereferences stmnt_button.
        theClick();
    }

    public void theClick(){
        stmnt_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read at click time, so anything stored after the footer was
                // built is used.
                String alias = Util.retriveStringData(getContext(),"acc0");
                String phone = Util.retriveStringData(getContext(),"phonenumber");
                MiniStmnt.showStOrError(getContext(),alias,phone);
            }
        });

    }
}
