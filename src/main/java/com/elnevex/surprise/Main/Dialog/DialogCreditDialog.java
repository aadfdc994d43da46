/*
 * Shows the current user's credit count in a cancelable dialog. Tapping the plus icon animates it
 * and rotates the sample sound image. The content is built once in the constructor; the onStart
 * and onStop overrides only call through to the superclass.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elnevex.surprise.Main.Global.GlobalObjects;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.R;

/**
 * A dialog which shows the credits a user has
 */
public class DialogCreditDialog extends Dialog{

    private Context context;

    public DialogCreditDialog(Context context) {
        super(context);
        this.context = context;
        setUp();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setUp(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_credit_dialog);

        ((TextView) findViewById(R.id.tvCredits)).setText(GlobalObjects.getUser(context).getCredits() + "");

        // The tapped view itself gets the bump animation, while the rotation targets a different
        // view, ivExampleSound.
        findViewById(R.id.ivExampleSoundPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.bump(context, view);
                ViewUtils.rotate(context, findViewById(R.id.ivExampleSound));
            }
        });

        getThis().setCancelable(true);
    }

    public Dialog getThis(){

        return this;
    }
}
