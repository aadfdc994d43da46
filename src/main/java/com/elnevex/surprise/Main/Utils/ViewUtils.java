/*
 * Static animation helpers: most load an XML animation resource, sometimes set fillAfter to keep
 * the last frame, and start it on the view, and some also change visibility at start or end.
 * toniDialogAnimation plays an entry animation on the Toni image and, when it ends, schedules face
 * changes, blinks and the appearance of the sound, play and control views on a Handler.
 * toniDialogAnimationNotIntercepted schedules the same steps without the entry animation. Each
 * Handler is built without arguments and binds to the calling thread's Looper, so these helpers
 * need a Looper thread, normally the main one.
 */
package com.elnevex.surprise.Main.Utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnevex.surprise.R;

public class ViewUtils {

    /**
     * Set to true when an Animation returned by slideOut(Context) starts, and to false when it
     * ends.
     */
    private static boolean isSliding = false;
    /**
     * Plays R.anim.bump once with no fill set in code, so any lasting end state comes from the
     * resource. bumpBigger, shortHeavyBump and heavyBump below differ only in the resource they
     * load.
     */
    public static void bump(Context c, View v) {
        Animation mBump = AnimationUtils.loadAnimation(c, R.anim.bump);
        v.startAnimation(mBump);
    }

    public static void bumpBigger(Context c, View v) {
        Animation mBump = AnimationUtils.loadAnimation(c, R.anim.bump_bigger);
        v.startAnimation(mBump);
    }

    public static void shortHeavyBump(Context c, View v) {
        Animation mBump = AnimationUtils.loadAnimation(c, R.anim.short_heavy_bump);
        v.startAnimation(mBump);
    }

    public static void heavyBump(Context c, View v) {
        Animation mBump = AnimationUtils.loadAnimation(c, R.anim.heavy_bump);
        v.startAnimation(mBump);
    }

    /**
     * Sets VISIBLE before starting so the view remains shown once the animation ends; fillAfter
     * then keeps its final frame.
     */
    public static void fadeIn(Context c, View v) {
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
        Animation mFadeIn = AnimationUtils.loadAnimation(c, R.anim.fade_in);
        mFadeIn.setFillAfter(true);
        v.startAnimation(mFadeIn);
    }


    /**
     * Same steps as fadeIn, using the be_in resource.
     */
    public static void beIn(Context c, View v) {
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
        Animation mFadeIn = AnimationUtils.loadAnimation(c, R.anim.be_in);
        mFadeIn.setFillAfter(true);
        v.startAnimation(mFadeIn);
    }


    /**
     * Leaves visibility as it is, unlike fadeIn. fillAfter keeps the end frame until another
     * animation replaces it or the animation is cleared. fadeSmallNow, fadeSmallDarker and
     * softFadeIn below work the same way.
     */
    public static void fadeSmall(Context c, View v) {
        Animation fadeIn = AnimationUtils.loadAnimation(c, R.anim.fade_small);
        fadeIn.setFillAfter(true);
        v.startAnimation(fadeIn);
    }

    public static void fadeSmallNow(Context c, View v) {
        Animation fadeIn = AnimationUtils.loadAnimation(c, R.anim.fade_small_now);
        fadeIn.setFillAfter(true);
        v.startAnimation(fadeIn);
    }


    public static void fadeSmallDarker(Context c, View v) {
        Animation fadeIn = AnimationUtils.loadAnimation(c, R.anim.fade_small_dark);
        fadeIn.setFillAfter(true);
        v.startAnimation(fadeIn);
    }

    public static void softFadeIn(Context c, View v) {
        Animation softFadeIn = AnimationUtils.loadAnimation(c, R.anim.soft_fade_in);
        softFadeIn.setFillAfter(true);
        v.startAnimation(softFadeIn);
    }

    /**
     * The view turns GONE only in onAnimationEnd, so it keeps its place in the layout while fading
     * and gives it up afterwards.
     */
    public static void fadeOut(Context c, final View v) {
        Animation mFadeOut = AnimationUtils.loadAnimation(c, R.anim.fade_out);
        mFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(mFadeOut);
    }

    /**
     * VISIBLE is set in onAnimationStart, after a layout request, so a hidden view is shown only
     * once the scale animation actually begins.
     */
    public static void scaleIn(Context c, final View view) {
        Animation scaleIn = AnimationUtils.loadAnimation(c, R.anim.scale_in);
        scaleIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.requestLayout();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scaleIn);
    }

    /**
     * The TranslateAnimation starts and ends at moveTo on X. For the 200 ms, and through fillAfter
     * afterwards, the view is drawn moveTo pixels from its layout position, which itself does not
     * change, so taps still hit the old position.
     */
    public static void move(Context c, View v , float moveFrom, float moveTo) {
        TranslateAnimation slide = new TranslateAnimation(moveTo, moveTo, 0, 0);
        slide.setDuration(200);
        slide.setFillAfter(true);
        v.startAnimation(slide);
    }

    /**
     * Same offset on Y: moveTo = -50 draws the view 50 px above its layout position until another
     * animation replaces this one.
     */
    public static void moveY(Context c, View v , float moveTo) {
        TranslateAnimation slide = new TranslateAnimation(0, 0, moveTo, moveTo);
        slide.setDuration(200);
        slide.setFillAfter(true);
        v.startAnimation(slide);
    }

    /**
     * Animates the X offset from moveFrom to moveTo over 1000 ms, both relative to the layout
     * position, and keeps the end offset.
     */
    public static void moveVisibly(Context c, View v , float moveFrom, float moveTo) {
        TranslateAnimation slide = new TranslateAnimation(moveFrom, moveTo, 0, 0);
        slide.setDuration(1000);
        slide.setFillAfter(true);
        v.startAnimation(slide);
    }

    /**
     * VISIBLE is set in the same call as startAnimation, so the view's first frame on screen is
     * already part of the animation.
     */
    public static void makeAppearFromDown(Context c, View view) {
        Animation mAppear = AnimationUtils.loadAnimation(c, R.anim.appear_from_down);
        view.startAnimation(mAppear);
        view.setVisibility(View.VISIBLE);
    }

    public static void makeAppear(Context c, View v) {
        Animation appear = AnimationUtils.loadAnimation(c, R.anim.appear);
        v.startAnimation(appear);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Sets GONE in the same call that starts the animation, unlike fadeOut and slideOut(Context,
     * View), which wait for onAnimationEnd.
     */
    public static void makeDisappear(Context c, View v) {
        Animation appear = AnimationUtils.loadAnimation(c, R.anim.disappear);
        v.startAnimation(appear);
        v.setVisibility(View.GONE);
    }

    /**
     * Returns the slide_in animation unstarted and without a listener, for the caller to start on
     * a view.
     */
    public static Animation slideIn(Context c) {
        return AnimationUtils.loadAnimation(c, R.anim.slide_in);
    }

    public static void slideIn(Context c, View view) {
        Animation slideUp = AnimationUtils.loadAnimation(c, R.anim.slide_in);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideUp);
    }

    public static void slideOut(Context c, final View view) {
        Animation slideUp = AnimationUtils.loadAnimation(c, R.anim.slide_out);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(slideUp);
    }

    /**
     * Returns an unstarted slide_out animation whose listener maintains isSliding. The flag
     * changes only once a caller starts it on a view, and no view is hidden here, unlike the
     * overload above.
     */
    public static Animation slideOut(Context c) {
        Animation slideUp = AnimationUtils.loadAnimation(c, R.anim.slide_out);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isSliding = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isSliding = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return slideUp;
    }

    /**
     * Turning focusability off makes a focused view drop its focus, and turning it back on lets it
     * be focused again later. Both touch-mode and normal focusability end up true, whatever they
     * were before.
     */
    public static void clearFocus(View view) {
        view.setFocusableInTouchMode(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
    }

    public static void moveAround(Context c, View v) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.move_around);
        v.startAnimation(mMove);
    }

    public static void moveAroundCat(Context c, View v) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.move_around_cat);
        v.startAnimation(mMove);
    }

    public static void keepMoving(Context c, View v) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.keep_moving);
        v.startAnimation(mMove);
    }

    /**
     * fillAfter keeps the view at the animation's final frame, unlike moveAround, moveAroundCat
     * and keepMoving above.
     */
    public static void zoomInZoomOut(Context c, View v) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.zoom_in_zoom_out);
        mMove.setFillAfter(true);
        v.startAnimation(mMove);
    }

    /**
     * Sets the list height to height times size, truncated to int: rows of 48.5 px and 3 items
     * give 145 px, and size 0 gives height 0. The ListView must already have layout params,
     * because getLayoutParams returns null otherwise.
     */
    public static void setAdaptiveListViewHeight(ListView listView, float height, int size) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (int) (height * size);
        listView.setLayoutParams(params);
    }

    /**
     * After 500 ms on the calling thread's Looper, runs makeDisappear on infoView, but only if
     * both captured arguments are non-null.
     */
    public static void delayedGone(final Context context, final View infoView) {
        Handler han = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if(context != null && infoView != null) {
                    makeDisappear(context, infoView);
                }
            }
        };
        han.postDelayed(run, 500);
    }


    public static void getAttention(Context c, View v) {
        Animation move = AnimationUtils.loadAnimation(c, R.anim.get_attention);
        v.startAnimation(move);
    }

    /**
     * rotate and rotateCat keep the final rotation through fillAfter.
     */
    public static void rotate(Context c, View v) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.rotate);
        mMove.setFillAfter(true);
        v.startAnimation(mMove);
    }

    public static void rotateCat(Context c, View v) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.rotate_cat);
        mMove.setFillAfter(true);
        v.startAnimation(mMove);
    }

    /**
     * Plays toni_animation on viewToni, and all later steps are scheduled when it ends, timed from
     * that moment. At 300 ms the happy face shows and liLaPlay comes to front; at 1000 ms Toni
     * blinks and the sound view rises; at 1500 ms the sound starts scaling; at 1600 ms the play
     * view appears; at 2000 ms the click listener is set; at 2200 ms the controls appear. The
     * Handler runs them by delay, not by the order of the postDelayed calls.
     */
    public static void toniDialogAnimation(final Context context, final ImageView viewToni, final View viewSound, final View viewPlaySound, final RelativeLayout mainRelativeLayout, final LinearLayout liLaPlay, final View viewControls) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.toni_animation);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                viewToni.requestLayout();
                viewToni.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Handler han = new Handler();
                Runnable showHappyToni = new Runnable() {
                    @Override
                    public void run() {
                        viewToni.setImageDrawable(context.getResources().getDrawable(R.drawable.happy_toni));
                        liLaPlay.bringToFront();
                        mainRelativeLayout.invalidate();
                    }
                };

                    Runnable blinkAndShowSound = new Runnable() {
                        @Override
                        public void run() {
                            blink(context, viewToni);
                            makeAppearFromDown(context, viewSound);
                            viewSound.bringToFront();
                            mainRelativeLayout.invalidate();
                        }
                    };
                    Runnable showPlay = new Runnable() {
                        @Override
                        public void run() {
                            makeAppear(context, viewPlaySound);
                            mainRelativeLayout.invalidate();
                        }
                    };
                    Runnable showControls = new Runnable() {
                        @Override
                        public void run() {
                            makeAppear(context, viewControls);
                        }
                    };
                    Runnable keepScalingSound = new Runnable() {
                        @Override
                        public void run() {
                            keepScaling(context, viewSound);

                        }
                    };


                    Runnable setTouchListener = new Runnable() {
                        @Override
                        public void run() {
                            // Until this listener is set, 2000 ms after the entry animation ends,
                            // taps on Toni trigger no wackel; each later tap restarts it.
                            viewToni.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    wackel(context, viewToni);
                                }
                            });
                        }
                    };

                    han.postDelayed(showHappyToni, 300);
                    han.postDelayed(blinkAndShowSound, 1000);
                    han.postDelayed(showPlay, 1600);
                    // Starting keep_scaling on viewSound replaces the appear_from_down animation
                    // started there at 1000 ms, since a view runs one Animation at a time.
                    han.postDelayed(keepScalingSound, 1500);
                    han.postDelayed(showControls, 2200);
                    han.postDelayed(setTouchListener, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // fillAfter is consulted when the animation finishes, so setting it just after
        // startAnimation still keeps viewToni at the final frame.
        viewToni.startAnimation(anim);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);

    }

    /**
     * The same steps as the end of toniDialogAnimation, without the click listener, on a shorter
     * schedule. Here blinkAndShowSound (200 ms) runs before showHappyToni (300 ms). Every id must
     * exist inside mainRelativeLayout, and the views must match the casts.
     */
    public static void toniDialogAnimationNotIntercepted (final Context context, final RelativeLayout mainRelativeLayout) {
        final ImageView viewToni = (ImageView) mainRelativeLayout.findViewById(R.id.ivToni);
        final View viewSound = mainRelativeLayout.findViewById(R.id.ivSoundImage);
        final View viewPlaySound = mainRelativeLayout.findViewById(R.id.btnPlayedCommandPlaySound);
        final LinearLayout liLaPlay = (LinearLayout) mainRelativeLayout.findViewById(R.id.liLaPlay);
        final View viewControls = mainRelativeLayout.findViewById(R.id.liLaPlayedCommandControls);

        // Delays count from this call, since no entry animation comes first: the controls appear
        // at 1600 ms here, against 2200 ms after the entry animation in toniDialogAnimation.
        // keepScalingSound at 900 ms replaces the appear-from-down animation started on viewSound
        // at 200 ms.
        Handler han = new Handler();
        Runnable showHappyToni = new Runnable() {
            @Override
            public void run() {
                viewToni.setImageDrawable(context.getResources().getDrawable(R.drawable.happy_toni));
                liLaPlay.bringToFront();
                mainRelativeLayout.invalidate();
            }
        };

        Runnable blinkAndShowSound = new Runnable() {
            @Override
            public void run() {
                blink(context, viewToni);
                makeAppearFromDown(context, viewSound);
                viewSound.bringToFront();
                mainRelativeLayout.invalidate();
            }
        };
        Runnable showPlay = new Runnable() {
            @Override
            public void run() {
                makeAppear(context, viewPlaySound);
                mainRelativeLayout.invalidate();
            }
        };
        Runnable showControls = new Runnable() {
            @Override
            public void run() {
                makeAppear(context, viewControls);
            }
        };
        Runnable keepScalingSound = new Runnable() {
            @Override
            public void run() {
                keepScaling(context, viewSound);

            }
        };

        han.postDelayed(showHappyToni, 300);
        han.postDelayed(blinkAndShowSound, 200);
        han.postDelayed(showPlay, 1000);
        han.postDelayed(keepScalingSound, 900);
        han.postDelayed(showControls, 1600);
    }

    /**
     * Both delays count from this call, and messages due at the same time run in posting order.
     * With Math.random() = 0.5 the eyes close at 200 ms and reopen at 800 ms; with a value near 0
     * both fall at 200 ms and the close runs first.
     */
    public static void blinkOnce(final Context context, final ImageView viewToni) {
        Handler han = new Handler();
        Runnable closeEyes = new Runnable() {
            @Override
            public void run() {
                viewToni.setImageDrawable(context.getResources().getDrawable(R.drawable.happy_toni_eyesclosed));
            }
        };
        Runnable openEyes = new Runnable() {
            @Override
            public void run() {
                viewToni.setImageDrawable(context.getResources().getDrawable(R.drawable.happy_toni));
            }
        };
        han.postDelayed(closeEyes, 200);
        // The eyes reopen a random 0 to 1199 ms after they close.
        han.postDelayed(openEyes, 200 + (int) (1200 * Math.random()));
    }

    /**
     * Four blinks at fixed times from the call: eyes closed from 1000 to 1200, 4000 to 4100, 8000
     * to 8100 and 8800 to 8850 ms. The two Runnable objects are posted four times each, and the
     * Handler queues every posting separately. When called from toniDialogAnimation at 1000 ms,
     * the first close falls 2000 ms after the entry animation ends.
     */
    private static void blink(final Context context, final ImageView viewToni) {
        Handler han = new Handler();
        Runnable closeEyes = new Runnable() {
            @Override
            public void run() {
                viewToni.setImageDrawable(context.getResources().getDrawable(R.drawable.happy_toni_eyesclosed));
            }
        };
        Runnable openEyes = new Runnable() {
            @Override
            public void run() {
                viewToni.setImageDrawable(context.getResources().getDrawable(R.drawable.happy_toni));
            }
        };
        han.postDelayed(closeEyes, 1000);
        han.postDelayed(openEyes, 1200);
        han.postDelayed(closeEyes, 4000);
        han.postDelayed(openEyes, 4100);
        han.postDelayed(closeEyes, 8000);
        han.postDelayed(openEyes, 8100);
        han.postDelayed(closeEyes, 8800);
        han.postDelayed(openEyes, 8850);
    }

    /**
     * Same steps as slideIn(Context, View), using the slide_in_from_right resource.
     */
    private static void slideInFromRight(final Context c,final View v) {
        Animation slideUp = AnimationUtils.loadAnimation(c, R.anim.slide_in_from_right);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(slideUp);
    }

    public static void keepScaling(Context c, View v) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.keep_scaling);
        v.startAnimation(mMove);
    }

    public static void wackel(Context c, View v) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.wackel);
        v.startAnimation(mMove);
    }

    private static void rotateLeft(Context c, View v) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.rotate_left);
        v.startAnimation(mMove);
    }

    private static void rotateRight(Context c, View v) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.rotate_right);
        v.startAnimation(mMove);
    }

    /**
     * As in toniDialogAnimation, fill flags set right after startAnimation still hold Toni at the
     * final frame.
     */
    public static void interceptToni(Context c, final ImageView toni) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.toni_animation_intercept);
        toni.startAnimation(mMove);
        mMove.setFillEnabled(true);
        mMove.setFillAfter(true);
    }

    public static void earthquake(Context c, View v) {
        Animation mEarthQuake = AnimationUtils.loadAnimation(c, R.anim.earthquake);
        v.startAnimation(mEarthQuake);
    }

    /**
     * duration, in milliseconds, overrides the resource's own value, and the fill keeps the view
     * at the end offset.
     */
    public static void translateLittle(Context c, View v, int duration) {
        Animation animation = AnimationUtils.loadAnimation(c, R.anim.translate_little);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        v.startAnimation(animation);
    }

    /**
     * One draw d in [0, 1) picks the effect: below 0.2 wackel (20%), 0.2 to 0.5 earthquake (30%),
     * 0.5 to 0.7 moveAround (20%), otherwise makeAppear (30%), which also sets VISIBLE. For d =
     * 0.55 the effect is moveAround.
     */
    public static void random(Context c, View p) {
        double d = Math.random();
        if(d < 0.2) {
            wackel(c,p );
        } else if (d < 0.5) {
            ViewUtils.earthquake(c, p);
        }  else if (d < 0.7) {
            ViewUtils.moveAround(c, p);
        }else {
            ViewUtils.makeAppear(c, p);
        }
    }

    /**
     * fillAfter keeps the sound image at the final frame.
     */
    public static void soundAnimation(Context c, View view) {
        Animation mMove = AnimationUtils.loadAnimation(c, R.anim.sound_image);
        mMove.setFillAfter(true);
        view.startAnimation(mMove);
    }
}
