package com.ixletor.tvbmytv.widget.sidemenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixletor.tvbmytv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu that sits behind the activity's content. attachToActivity moves the decor view's
 * content into this layout; opening shrinks the content by the scale value and slides it right
 * to show the menu column. The menu opens with a rightward swipe from the left edge and closes
 * on a tap on the shrunk content.
 */
public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	View scrollMenu;
	LinearLayout layoutMenu;
	View viewActivity;
	List<ResideMenuItem> menuItems = new ArrayList<ResideMenuItem>();
	OnMenuListener menuListener;
	List<Integer> disabledSwipeDirection = new ArrayList<Integer>();
	float scaleValue = 0.5f;
	boolean isOpened = false;
	float downX = -1;
	boolean swipeOpened = false;

	public ResideMenu(Activity activity) {
		super(activity);
		LayoutInflater.from(activity).inflate(R.layout.residemenu, this);
		scrollMenu = findViewById(R.id.sv_left_menu);
		layoutMenu = (LinearLayout) findViewById(R.id.layout_left_menu);
		scrollMenu.setVisibility(View.INVISIBLE);
	}

	/**
	 * The decor view's only child (the window content) becomes this layout's top child, and this
	 * layout takes its place in the decor view.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
		viewActivity = viewDecor.getChildAt(0);
		viewDecor.removeView(viewActivity);
		addView(viewActivity, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewDecor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBackground(int imageResource) {
		setBackgroundResource(imageResource);
	}

	public void setSwipeDirectionDisable(int direction) {
		disabledSwipeDirection.add(direction);
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		menuItems.add(menuItem);
		layoutMenu.addView(menuItem);
	}

	public void removeAllMenuItem() {
		menuItems.clear();
		layoutMenu.removeAllViews();
	}

	public List<ResideMenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void openMenu(int direction) {
		isOpened = true;
		scrollMenu.setVisibility(View.VISIBLE);
		viewActivity.setPivotX(getWidth());
		viewActivity.setPivotY(getHeight() / 2f);
		viewActivity.setScaleX(scaleValue);
		viewActivity.setScaleY(scaleValue);
		viewActivity.setTranslationX(getWidth() * 0.4f);
		if (menuListener != null) {
			menuListener.openMenu();
		}
	}

	/**
	 * Restores the content and then tells the listener, also when the menu was already closed.
	 */
	public void closeMenu() {
		isOpened = false;
		scrollMenu.setVisibility(View.INVISIBLE);
		viewActivity.setScaleX(1f);
		viewActivity.setScaleY(1f);
		viewActivity.setTranslationX(0);
		if (menuListener != null) {
			menuListener.closeMenu();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isOpened) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				swipeOpened = false;
			}
			if (swipeOpened) {
				// The rest of the swipe that opened the menu leaves it open.
				return true;
			}
			// The shrunk content only closes the menu; the menu column gets its own touches.
			if (ev.getX() >= getWidth() * (1.4f - scaleValue)) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					closeMenu();
				}
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}
		if (disabledSwipeDirection.contains(DIRECTION_LEFT)) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX() < getWidth() / 10f ? ev.getX() : -1;
				if (downX >= 0) {
					// Keeps the gesture coming here even when no view below takes it.
					super.dispatchTouchEvent(ev);
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (downX >= 0 && ev.getX() - downX > getWidth() / 5f) {
					downX = -1;
					swipeOpened = true;
					openMenu(DIRECTION_LEFT);
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
