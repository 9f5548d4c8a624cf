/*
 * A horizontal row of TextView tabs that share the width equally through weight. add builds each
 * tab, keeps it in tabs, and selects it if no tab is selected yet. select records the chosen tab
 * and repaints every tab through showState. A tap on the selected tab does nothing, and a tap on
 * any other tab selects it and passes its tag to the listener.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.meplan.data.FairData;

import java.util.ArrayList;

/**
 * A row of tabs of equal width. The first tab added is the selected one; adding does not tell
 * the listener, only a tap on another tab does.
 */
public class TabBarCtrl extends LinearLayout
{
	private ITabBarListener listener;
	private final ArrayList<TextView> tabs = new ArrayList<TextView>();
	/**
	 * The selected tab, or null until the first add.
	 */
	private TextView selected;

	public TabBarCtrl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setListener(ITabBarListener listener)
	{
		this.listener = listener;
	}

	public void add(String title, final Object tag)
	{
		final TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setTag(tag);
		tab.setGravity(Gravity.CENTER);
		// 10 dp converted to pixels: density 2.0 gives 20 px, and the cast drops any fraction.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		tab.setPadding(padding, padding, padding, padding);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// A tap on the selected tab neither repaints nor notifies.
				if (tab == selected)
					return;
				select(tab);
				// The listener may be set after the tabs are added. While it is null, taps only
				// repaint.
				if (listener != null)
					listener.onTabSelected(tag);
			}
		});
		// A width of 0 with weight 1 gives every tab an equal share of the row.
		addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		tabs.add(tab);
		// Only the first tab added becomes selected. Each later tab is painted unselected and does
		// not disturb the current selection.
		if (selected == null)
			select(tab);
		else
			showState(tab, false);
	}

	private void select(TextView tab)
	{
		selected = tab;
		for (TextView t : tabs)
			showState(t, t == tab);
	}

	private void showState(TextView tab, boolean isSelected)
	{
		if (isSelected)
		{
			tab.setBackgroundColor(FairData.getPrimaryColor());
			// Picks a text colour that contrasts with the fair's primary colour, according to the
			// fair's font setting.
			tab.setTextColor(FairData.isFontColorWhite() ? Color.WHITE : Color.BLACK);
		}
		else
		{
			tab.setBackgroundColor(Color.LTGRAY);
			tab.setTextColor(Color.BLACK);
		}
	}
}
