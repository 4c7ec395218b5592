/*
 * Draws the 27 index entries in equal bands down its height and turns a touch into a jump in the
 * list. setListView must be called for touches to scroll anything, and the list's adapter must
 * hold User items.
 */
package com.kevin.health.pedometer.ImTalk.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.kevin.health.pedometer.ImTalk.po.User;

/** An index bar of letters; touching one scrolls the list to the first contact under it. */
public class Sidebar extends View {
	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) SECTIONS.length;
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < SECTIONS.length; i++) {
			// The baseline sits 0.8 of the way down each band, where the glyphs rest.
			canvas.drawText(SECTIONS[i], getWidth() / 2f, h * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Maps the touch height to a band. With a height of 540, each band is 20, so y=45
			// gives index 2, "C".
			int index = (int) (event.getY() / getHeight() * SECTIONS.length);
			// Clamped because a move can leave the view above or below it.
			String section = SECTIONS[Math.max(0, Math.min(SECTIONS.length - 1, index))];
			ListAdapter adapter = listView == null ? null : listView.getAdapter();
			// The first item with that header wins; if none matches, the list stays where it is.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (section.equals(((User) adapter.getItem(i)).getHeader())) {
					listView.setSelection(i);
					break;
				}
			}
			// Consuming the down event keeps the move events coming to this view.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
