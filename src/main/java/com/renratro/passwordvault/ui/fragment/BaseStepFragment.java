/*
 * Base for wizard step fragments. On attach it takes the host context as both an event listener
 * and a position listener, and fails fast if either is missing. On create it records the
 * subclass's step id, which navigateBack later reports to the position listener, so a subclass
 * only has to supply getStepId.
 */
package com.renratro.passwordvault.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.renratro.passwordvault.ui.helpers.OnEventListener;
import com.renratro.passwordvault.ui.helpers.OnPositionChangedListener;

public abstract class BaseStepFragment extends Fragment
{
    OnEventListener nextListener;
    OnPositionChangedListener backListener;

    /**
     * Set from getStepId() in onCreate, and stays 0 until then.
     */
    int stepNumber;
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host must implement both interfaces; if either is missing, IllegalArgumentException
        // is thrown during attach, before any view exists.
        if (context instanceof OnEventListener)
        {
            nextListener = (OnEventListener)context;
        }
        else
        {
            throw new IllegalArgumentException("OnNextButtonListener is not implemented.");
        }

        if (context instanceof OnPositionChangedListener)
        {
            backListener = (OnPositionChangedListener)context;
        }
        else
        {
            throw new IllegalArgumentException("OnBackButtonListener is not implemented.");
        }
    }

    public abstract int getStepId();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        stepNumber = getStepId();
    }

    public void navigateBack()
    {
        backListener.onPositionChanged(stepNumber);
    }
}
