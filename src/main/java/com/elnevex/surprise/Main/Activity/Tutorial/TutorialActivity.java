/*
 * Runs the tutorial as a ViewFlipper whose pages slide in from the right each time the flipper
 * receives a touch event. The first-start flag is cleared as soon as the screen is created. Every
 * way out starts MainActivity: touching past the third page, the close button, or Back.
 */
package com.elnevex.surprise.Main.Activity.Tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.elnevex.surprise.Main.Activity.Overview.MainActivity;
import com.elnevex.surprise.Main.SharedPrefs.SharedPrefsUtils;
import com.elnevex.surprise.R;

public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        final ViewFlipper vfTutorialFlipper = ((ViewFlipper) findViewById(R.id.viewFlipperTutorial));
        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right_tutorial);
        vfTutorialFlipper.setInAnimation(inAnimation);
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left_tutorial);
        vfTutorialFlipper.setOutAnimation(outAnimation);

        // This is cleared on creation rather than on the last page, so the flag is already false
        // even if the user leaves the tutorial early.
        SharedPrefsUtils.setFirstStart(this, false);
        vfTutorialFlipper.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Once the third page (index 2) or a later one is showing, a touch opens the main
                // screen in place of the tutorial, once; showNext below still runs for that touch.
                if(vfTutorialFlipper.getDisplayedChild() > 1 && !isFinishing())
                {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                vfTutorialFlipper.showNext();

                // The event's action is never checked, so every event delivered to this listener
                // advances a page, not only completed taps.
                return false;
            }
        });

        findViewById(R.id.btnCloseTutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // The default Back handling finishes this activity, and MainActivity is then started, so
        // Back also lands on the main screen.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
