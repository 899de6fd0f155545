/*
 * Once the onboarding overlay view has been laid out, animates its app icon, header and second
 * header onto the position and size of matching views in the activity layout. Each element gets
 * its own AnimatorSet of scale and translation animators, sharing one duration and an
 * accelerate-decelerate curve. The second header also fades in from transparent. All three sets
 * start together, and only the second header's set carries the OnBoardingAnimatorListener that
 * swaps in the static views when it ends.
 */
package com.renratro.passwordvault.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renratro.pwm.android.sprint.R;

class OnBoardingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final OnBoardingActivity activity;
    final View view;
    final long duration;
    
    OnBoardingLayoutListener(OnBoardingActivity activity, View view, long duration) {
        this.activity = activity;
        this.view = view;
        this.duration = duration;
    }
    
    @Override
    public void onGlobalLayout() {
        
        // A global layout callback also fires on every later layout pass, so removing it first
        // makes the animations start only once.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        
        View title = view.findViewById(R.id.title);
        // INVISIBLE rather than GONE keeps the title's space, so the other overlay views don't
        // shift before their positions are read.
        title.setVisibility(View.INVISIBLE);
        
        //icon animation
        View defaultAppIcon = activity.findViewById(R.id.newonboarding_valueprop_app_icon);
        // Sizes and positions are read here because they hold real values only after layout has
        // run.
        int trgWidth = defaultAppIcon.getWidth();
        int trgHeight = defaultAppIcon.getHeight();
        
        View appIcon = view.findViewById(R.id.app_icon);
        int originalWidth = appIcon.getWidth();
        int originalHeight = appIcon.getHeight();
        
        // The ratios map the overlay icon's size onto the target's: a 48 px target and a 96 px
        // icon give 0.5. ofFloat with one value animates from the current value to it.
        float scaleXRatio = (float)trgWidth / originalWidth;
        float scaleYRatio = (float)trgHeight / originalHeight;

        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(appIcon, "scaleX", scaleXRatio).setDuration(duration);
        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(appIcon, "scaleY", scaleYRatio).setDuration(duration);
        
        // Scaling pivots on the view's centre by default, so the shift aligns centres, not left
        // edges. Target x 100, width 48, icon x 20, width 96 gives 100 - 20 + 24 - 48 = 56. That
        // moves the icon's centre from 68 to 124.
        float translationX = defaultAppIcon.getX() - appIcon.getX() 
                + (0.5f * defaultAppIcon.getWidth()) - (0.5f * appIcon.getWidth());

        float translationY = defaultAppIcon.getY() - appIcon.getY() 
                + (0.5f * defaultAppIcon.getHeight()) - (0.5f * appIcon.getHeight());
        
        ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(appIcon, "translationX", translationX).setDuration(duration);
        ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(appIcon, "translationY", translationY).setDuration(duration);
        
        AnimatorSet scaleAnimationSet = new AnimatorSet();
        // An interpolator set on the AnimatorSet is applied to each child animator, so all four
        // move on the same curve.
        scaleAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimationSet.playTogether(scaleXAnimation, scaleYAnimation, 
                translationXAnimation, translationYAnimation);
        scaleAnimationSet.start();
        
        //header 1 animation
        View defaultHeader = activity.findViewById(R.id.newonboarding_valueprop_header);
        int thWidth = defaultHeader.getWidth();
        int thHeight = defaultHeader.getHeight();
        
        View header = view.findViewById(R.id.header);
        int ohWidth = header.getWidth();
        int ohHeight = header.getHeight();
        
        // Same scale-and-centre mapping as the icon, applied to the first header.
        float scaleXHRatio = (float)thWidth / ohWidth;
        float scaleYHRatio = (float)thHeight / ohHeight;

        ObjectAnimator scaleXHAnimation = ObjectAnimator.ofFloat(header, "scaleX", scaleXHRatio).setDuration(duration);
        ObjectAnimator scaleYHAnimation = ObjectAnimator.ofFloat(header, "scaleY", scaleYHRatio).setDuration(duration);
        
        float thTranslationX = defaultHeader.getX() - header.getX() 
                + (0.5f * defaultHeader.getWidth()) - (0.5f * header.getWidth());

        float thTranslationY = defaultHeader.getY() - header.getY() 
                + (0.5f * defaultHeader.getHeight()) - (0.5f * header.getHeight());
        
        ObjectAnimator thTranslationXAnimation = ObjectAnimator.ofFloat(header, "translationX", thTranslationX).setDuration(duration);
        ObjectAnimator thTranslationYAnimation = ObjectAnimator.ofFloat(header, "translationY", thTranslationY).setDuration(duration);
        
        AnimatorSet scaleHAnimationSet = new AnimatorSet();
        scaleHAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleHAnimationSet.playTogether(scaleXHAnimation, scaleYHAnimation, 
                thTranslationXAnimation, thTranslationYAnimation);
        scaleHAnimationSet.start();
        
        //header 2 animation
        Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        fadeInAnimation.setFillBefore(true);
                
        View defaultHeader2 = activity.findViewById(R.id.newonboarding_valueprop_header2);
        int tehWidth = defaultHeader2.getWidth();
        int tehHeight = defaultHeader2.getHeight();
        
        View header2 = view.findViewById(R.id.header2);
        int ohosWidth = header2.getWidth();
        int ohosHeight = header2.getHeight();
        
        // The second header uses the same mapping, plus the alpha animator below.
        float scaleXH2Ratio = (float)tehWidth / ohosWidth;
        float scaleYH2Ratio = (float)tehHeight / ohosHeight;

        ObjectAnimator scaleXH2Animation = ObjectAnimator.ofFloat(header2, "scaleX", scaleXH2Ratio).setDuration(duration);
        ObjectAnimator scaleYH2Animation = ObjectAnimator.ofFloat(header2, "scaleY", scaleYH2Ratio).setDuration(duration);
        
        float teTranslationX = defaultHeader2.getX() - header2.getX() 
                + (0.5f * defaultHeader2.getWidth()) - (0.5f * header2.getWidth());

        float teTranslationY = defaultHeader2.getY() - header2.getY() 
                + (0.5f * defaultHeader2.getHeight()) - (0.5f * header2.getHeight());
        
        ObjectAnimator teTranslationXAnimation = ObjectAnimator.ofFloat(header2, "translationX", teTranslationX).setDuration(duration);
        ObjectAnimator teTranslationYAnimation = ObjectAnimator.ofFloat(header2, "translationY", teTranslationY).setDuration(duration);
        
        // Alpha runs explicitly from 0 to 1, so the header starts fully transparent whatever its
        // alpha was before.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(header2, "alpha", 0.0f, 1.0f).setDuration(duration);
        
        AnimatorSet scaleH2AnimationSet = new AnimatorSet();
        scaleH2AnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleH2AnimationSet.playTogether(scaleXH2Animation, scaleYH2Animation, 
                teTranslationXAnimation, teTranslationYAnimation, alphaAnimation);
        scaleH2AnimationSet.start();
        
        // The static icon and first header are passed in so the listener can reveal them when this
        // set ends. The other two sets share its duration and start with it.
        scaleH2AnimationSet.addListener(new OnBoardingAnimatorListener(this, defaultAppIcon, defaultHeader));
        
    }

}
