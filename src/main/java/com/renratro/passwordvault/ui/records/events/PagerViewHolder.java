/*
 * Binds a paged row of content cards inside a list, with a strip of radio buttons as the page
 * indicator. bindPages gives the card ids to a ContentCardPagerAdapter and restores the last
 * selected page. A page change updates selectedPosition, checks the matching radio button and
 * sends a card view event. Tapping a radio button scrolls to its page. Radio button ids equal page
 * positions, and both directions rely on that.
 */
package com.renratro.passwordvault.ui.records.events;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.renratro.passwordvault.ui.adapter.models.IntegerListItem;
import com.renratro.passwordvault.ui.home.ContentCardPagerAdapter;
import com.renratro.passwordvault.util.CardViewHelper;
import com.renratro.pwm.android.sprint.R;

public class PagerViewHolder extends BaseViewHolder implements RadioGroup.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private RadioGroup indicatorGroup;
    private int selectedPosition;
    private ContentCardPagerAdapter adapter;

    public PagerViewHolder(View view, View.OnClickListener setupAcctListener, View.OnClickListener keyphraseListener) {
        super(view);

        adapter = new ContentCardPagerAdapter(view.getContext(), null);
        adapter.setSetupAccountListener(setupAcctListener);
        adapter.setKeyphraseListener(keyphraseListener);

        viewPager = view.findViewById(R.id.view_pager);
        // The negative page margin lets neighbouring cards overlap slightly. With padding clipping
        // off and up to four offscreen pages kept, the edges of nearby cards can draw into the
        // padding.
        viewPager.setPageMargin(-20);
        viewPager.setClipToPadding(false);
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);

        indicatorGroup = view.findViewById(R.id.page_indicators);
    }

    public void bindPages(IntegerListItem pageIds) {
        adapter.setCardIds(pageIds.data);
        viewPager.setAdapter(adapter);
        // A remembered position past the new card count falls back to 0. For example,
        // selectedPosition 3 with 2 cards scrolls to page 0.
        viewPager.setCurrentItem(selectedPosition >= pageIds.data.size() ? 0 : selectedPosition, true);

        updateIndicators(adapter.getCount());
    }

    /**
     * Check child count and recreate radio buttons before checking the one at [viewPager.getCurrentItem()]
     */
    private void updateIndicators(int pageCount) {

        // The buttons are rebuilt only when the page count changes, so rebinding with the same
        // number of pages keeps the existing views.
        if (pageCount != indicatorGroup.getChildCount()) {
            indicatorGroup.removeAllViews();

            for (int i = 0; i < pageCount; i++) {
                RadioButton radioButton = new RadioButton(itemView.getContext());
                radioButton.setId(i);
                radioButton.setOnClickListener(this);
                if (i == selectedPosition) {
                    radioButton.setChecked(true); // recall scroll position
                } else {
                    radioButton.setChecked(false);
                }
                indicatorGroup.addView(radioButton);
            }
        }

        indicatorGroup.check(viewPager.getCurrentItem());
    }

    @Override
    public void onClick(View view) {
        // This works because each indicator's id was set to its page index.
        int position = view.getId(); // card position
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        indicatorGroup.check(position);

        int cardId = ((ContentCardPagerAdapter)viewPager.getAdapter()).getCardId(position);
        CardViewHelper.dispatchCardView(cardId);
    }
}
