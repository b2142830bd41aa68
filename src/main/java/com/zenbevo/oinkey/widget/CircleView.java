/*
 * Shows a circular main image with a small circular badge image and an edit overlay, inflated from
 * layout_circle_image into this FrameLayout. The constructors read the styled attributes into
 * fields first and then call initViews, which hands those values to the child views; the
 * constructor without attributes keeps the field defaults. Sizing goes through applySize, either
 * once from initViews when a fixed width is set or on each measure pass otherwise.
 */
package com.zenbevo.oinkey.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbevo.oinkey.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CircleView extends FrameLayout
{
	private CircleImageView mainView;
	private CircleImageView subView;
	private ImageView editView;

	private int borderColor = Color.BLACK;
	private boolean borderOverlay;
	private int borderWidth = 0;
	private int circleBackgroundColor = 0;

	private int mainDrawableRes = 0;
	private int subDrawableRes = 0;

	/**
	 * Fixed square size in pixels from cv_width; 0 means onMeasure takes the size from the
	 * parent's constraints instead.
	 */
	private int width = 0;
	/**
	 * Badge side in pixels; 0 makes applySize use a quarter of the square size.
	 */
	private int subWidth = 0;

	private boolean editMode = false;

	public CircleView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_circle_image,
				this);
		this.mainView = view.findViewById(R.id.iv_Main);
		this.subView = view.findViewById(R.id.iv_sub);
		this.editView = view.findViewById(R.id.iv_edit);

		mainView.setBorderColor(borderColor);
		mainView.setBorderWidth(borderWidth);
		mainView.setBorderOverlay(borderOverlay);
		mainView.setCircleBackgroundColor(circleBackgroundColor);

		editView.setVisibility(editMode ? VISIBLE : GONE);

		mainView.setImageResource(mainDrawableRes);

		subView.setImageResource(subDrawableRes);

		subView.setBorderWidth(borderWidth);
		subView.setBorderColor(borderColor);

		if (width != 0) {
			applySize(width);
        }
	}

	public ImageView getMainView() {
        return mainView;
    }

    public ImageView getSubView() {
	    return subView;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The smaller spec size gives the square side, e.g. 300 by 200 yields 200; with a fixed
		// width the measured size stays whatever super.onMeasure chose.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));

        if (width == 0) {
            applySize(size);
        }
	}

	/**
	 * Changes only the edit overlay's visibility; the editMode field read by initViews is left as
	 * it was.
	 */
	public void setEditMode(boolean editMode) {
		if (editView != null) {
		    editView.setVisibility(editMode ? VISIBLE : GONE);
        }
    }

	// Sizes the sub and edit overlays relative to the square size and makes the view square.
	private void applySize(int size) {
		FrameLayout.LayoutParams subParams = (FrameLayout.LayoutParams) subView
				.getLayoutParams();
		// Example: a 200 px square with no cv_sub_width gives a 50 by 50 badge and a 120 by 40
		// edit overlay, both with a bottom margin equal to the border width.
		subParams.width = subWidth == 0 ? (size / 4) : subWidth;
		subParams.height = subWidth == 0 ? (size / 4) : subWidth;
		subParams.setMargins(0, 0, 0, borderWidth);

		FrameLayout.LayoutParams editParams = (FrameLayout.LayoutParams) editView
				.getLayoutParams();
		editParams.width = size * 3 / 5;
		editParams.height = size / 5;
		editParams.setMargins(0, 0, 0, borderWidth);

		setMeasuredDimension(size, size);
	}

	public CircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CircleView, defStyle, 0);

			width = a.getDimensionPixelSize(
					R.styleable.CircleView_cv_width, 0);
			subWidth = a.getDimensionPixelOffset(
					R.styleable.CircleView_cv_sub_width, 0);
			borderWidth = a.getDimensionPixelSize(
					R.styleable.CircleView_cv_border_width, 0);
			borderColor = a.getColor(R.styleable.CircleView_cv_border_color,
					Color.BLACK);
			borderOverlay = a.getBoolean(R.styleable.CircleView_cv_border_overlay, false);
			circleBackgroundColor = a.getColor(R.styleable.CircleView_cv_circle_background_color, 0);

			mainDrawableRes = a.getResourceId(R.styleable.CircleView_cv_circle_main_drawable, -1);
			subDrawableRes = a.getResourceId(R.styleable.CircleView_cv_circle_sub_drawable, -1);

			editMode = a.getBoolean(R.styleable.CircleView_cv_circle_edit_mode, false);

			a.recycle();
		}

		// Runs after the attributes are read, so the child views get the styled values rather than
		// the field defaults.
		initViews();
	}
}
