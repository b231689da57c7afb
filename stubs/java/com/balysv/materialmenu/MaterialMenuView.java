// Stand-in for the menu icon widget library's MaterialMenuView: a view that draws three lines
// turning from a burger into an arrow and back as the offset runs from 0 to 2.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float offset;

	public MaterialMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke is fixed at 2dp and no custom attributes are read, unlike the library, which
		// takes colour and stroke from them.
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	// 0 is the burger, 1 the arrow, 2 the burger again (turned a full circle).
	public void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float offset) {
		// The state is ignored and burger-to-arrow is always drawn, whereas the library picks the
		// transformation by state.
		this.offset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float t = offset <= 1 ? offset : 2 - offset;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float half = Math.min(cx, cy) * 0.6f, gap = half * 2 / 3, head = half * 0.7f;
		canvas.save();
		// the arrow is drawn pointing right, so half a turn at offset 1 points it back
		canvas.rotate(180 * offset, cx, cy);
		canvas.drawLine(cx - half, cy, cx + half, cy, paint);
		for (int side = -1; side <= 1; side += 2) {
			// an outer line of the burger slides into one stroke of the arrow head
			canvas.drawLine(cx - half + t * (half * 2 - head), cy + side * (gap + t * (head - gap)),
					cx + half, cy + side * gap * (1 - t), paint);
		}
		canvas.restore();
	}
}
