/*
 * A toggle switch drawn from five bitmaps. The mask, placed at the thumb, is composited onto the
 * background inside an alpha layer, and then the frame and the current thumb are drawn over it.
 * position is the thumb's centre in pixels, from offLimit to onLimit: a drag moves it, a release
 * snaps it to the nearer end, and a tap toggles it. Each move is posted as a message to an
 * AnimHandler, and onDraw places the thumb at thumbX. setImageResource must run before measuring
 * or drawing, because it sets the size, limits and bitmaps.
 */
package cn.melsavel.ui.sliding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

/**
 * A modern style animated CheckBox.
 */
public class SlidingButton extends CheckBox {

	private Context context;
	private float topOffset;
	private Paint paint;
	private float height, width;
	/**
	 * Full opacity for the layer onDraw saves.
	 */
	private int alpha;
	private Bitmap backgroundBitmap, frameBitmap, maskBitmap, thumbBitmap,
			thumbPressedBitmap;
	private PorterDuffXfermode xfermode;
	private RectF rect;
	private float onLimit, offLimit;
	private float thumbWidth;
	/**
	 * The left edge of the thumb that onDraw uses. It is package-visible for code outside this
	 * class, and setImageResource sets it directly.
	 */
	float thumbX;
	/**
	 * The thumb's centre x, kept between offLimit and onLimit.
	 */
	private float position;
	private Bitmap currentThumb;
	private float touchDownX;
	private boolean dragged;
	/**
	 * This class's own checked flag, which isIsChecked returns. The setChecked overrides here
	 * never pass it to CheckBox.
	 */
	private boolean checked;
	private OnCheckedChangeListener checkedListener;
	private float animPosition;
	private float animStep;
	private boolean animating;
	/**
	 * The position captured at ACTION_DOWN. animateToTarget moves from here and compares it with
	 * position to pick a direction.
	 */
	float startPosition;
	private Handler handler = new AnimHandler(this);

	public SlidingButton(Context context) {
		super(context);
		initView(context);
	}

	public SlidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	// 中心点转换到左上角
	private float centerToLeft(float x) {
		return x - thumbWidth / 2;
	}

	float calculateNewThumbX(float x) {
		return centerToLeft(x);
	}

	/**
	 * Runs the whole animation at once in a loop. Each pass moves animStep px/s over a 16 ms frame
	 * and posts the new position, and the handler later receives them as a queued burst. For
	 * example, density 2 gives animStep 700, so each step is 11.2 px. The loop stops only at
	 * onLimit or offLimit and fires the listener if the checked flag changes there.
	 */
	private void animateToTarget() {
		if (startPosition == position)
			return;
		animating = true;
		float velocity = animStep;
		if (startPosition > position)
			velocity = -animStep;
		float frameTime = 16;
		animPosition = startPosition;
		while (true) {
			animPosition += velocity * frameTime / 1000;
			if (animPosition >= onLimit) {
				animPosition = onLimit;
				sendPosition(animPosition, true);
				if (!checked) {
					checked = true;
					if (checkedListener != null)
						checkedListener.onCheckedChanged(this, checked);
				}
				break;
			} else if (animPosition <= offLimit) {
				animPosition = offLimit;
				sendPosition(animPosition, true);
				if (checked) {
					checked = false;
					if (checkedListener != null)
						checkedListener.onCheckedChanged(this, checked);
				}
				break;
			} else
				sendPosition(animPosition, true);
		}
		animating = false;
	}

	/**
	 * Posts what = 0 with the position boxed as a Float in obj. Nothing is drawn until the handler
	 * handles it.
	 */
	private void sendPosition(float position, boolean animation) {
		if (handler != null)
			handler.obtainMessage(0, position).sendToTarget();
	}

	private void initView(Context context) {
		this.context = context;
		alpha = 255;
		checked = false;
		paint = new Paint();
		paint.setColor(Color.WHITE);
		float density = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel per second: 350 × 1.5 + 0.5 = 525.5, which truncates to 525.
		animStep = (int) (350 * density + 0.5f);
	}

	/**
	 * Posts the current position. The listener fires only when the thumb sits exactly on a limit
	 * that differs from the checked flag, so positions in the middle of a drag change nothing.
	 */
	private void notifyCheckedChange() {
		setPosition(position);
		if (position == onLimit) {
			if (!checked) {
				checked = true;
				if (checkedListener != null)
					checkedListener.onCheckedChanged(this, checked);
			}
		} else if (position == offLimit && checked) {
			checked = false;
			if (checkedListener != null)
				checkedListener.onCheckedChanged(this, checked);
		}
	}

	private void setPosition(float position) {
		sendPosition(position, false);
	}

	/**
	 * @return True if the checkbox is checked; false otherwise.
	 */
	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The offscreen layer keeps the SRC_IN step limited to what is drawn in it. Its rect
		// reaches 20 px past each side.
		canvas.saveLayerAlpha(rect, alpha, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(backgroundBitmap, 0, topOffset, paint);
		// SRC_IN keeps the mask, shifted with the thumb, only where the background has alpha, so
		// the background's shape clips the sliding fill.
		paint.setXfermode(xfermode);
		canvas.drawBitmap(maskBitmap, thumbX, topOffset, paint);
		paint.setXfermode(null);
		canvas.drawBitmap(frameBitmap, 0, topOffset, paint);
		canvas.drawBitmap(currentThumb, thumbX, topOffset + 0.4f, paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The size comes from the background bitmap and is 0 × 0
		// before setImageResource.
		setMeasuredDimension((int) width, (int) (height + topOffset * 2));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are swallowed while animateToTarget's loop is running.
		if (animating)
			return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = false;
			touchDownX = event.getX();
			currentThumb = thumbPressedBitmap;
			// A new touch starts from the limit that matches the checked flag and shows the
			// pressed thumb.
			if (checked)
				position = onLimit;
			else
				position = offLimit;
			startPosition = position;
			break;
		case MotionEvent.ACTION_MOVE:
			float distX = event.getX() - touchDownX;
			// Moves under 5 px are ignored, and touchDownX is not updated for them, so small moves
			// add up. For example, two 3 px moves count as one 6 px move.
			if (Math.abs(distX) < 5)
				break;
			dragged = true;
			touchDownX = event.getX();
			position += distX;
			if (position < offLimit)
				position = offLimit;
			if (position > onLimit)
				position = onLimit;
			notifyCheckedChange();
			break;
		// Up or cancel. After a drag, the thumb snaps at the midpoint: with limits 20 and 80, 49
		// goes to 20 and 50 goes to 80. Without a drag, the touch counts as a tap and toggles with
		// animation.
		default:
			if (dragged) {
				currentThumb = thumbBitmap;
				if (position < offLimit + (onLimit - offLimit) / 2)
					position = offLimit;
				else
					position = onLimit;
				animateToTarget();
			} else
				setChecked(!checked, true);
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		// Toggles without animation and always reports the click as handled.
		setChecked(!checked);
		return true;
	}

	@Override
	public void setChecked(boolean value) {
		setChecked(value, false);
	}

	/**
	 * Sets the target limit. With animation it moves from startPosition; without it, it jumps and
	 * notifies at once.
	 */
	public void setChecked(boolean value, boolean animation) {
		if (value)
			position = onLimit;
		else
			position = offLimit;
		if (animation)
			animateToTarget();
		else
			notifyCheckedChange();
	}

	/**
	 * Must be called before the view is measured or drawn. The size comes from back, and the thumb
	 * width comes from thumbPressed.
	 */
	public void setImageResource(int mask, int frame, int back, int thumb,
			int thumbPressed) {
		maskBitmap = BitmapFactory.decodeResource(context.getResources(), mask);
		frameBitmap = BitmapFactory.decodeResource(context.getResources(),
				frame);
		backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),
				back);
		thumbBitmap = BitmapFactory.decodeResource(context.getResources(),
				thumb);
		thumbPressedBitmap = BitmapFactory.decodeResource(
				context.getResources(), thumbPressed);
		width = backgroundBitmap.getWidth();
		height = backgroundBitmap.getHeight();
		float density = getResources().getDisplayMetrics().density;
		// 0 × density + 0.5 truncates to 0, so there is no vertical offset and the view is exactly
		// the background's height.
		topOffset = (int) (0 * density + 0.5f);
		rect = new RectF(-20, topOffset, width + 20, topOffset + height);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		currentThumb = thumbBitmap;
		thumbWidth = thumbPressedBitmap.getWidth();
		// onLimit is the thumb center at the right end and offLimit at the left. A 100 px
		// background with a 40 px thumb gives 80 and 20.
		onLimit = width - thumbWidth / 2;
		offLimit = thumbWidth / 2;
		if (checked)
			position = onLimit;
		else
			position = offLimit;
		// Placed directly here, with no handler message, so the first draw already shows the
		// correct side.
		thumbX = centerToLeft(position);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		// Stored in this class's field and called from notifyCheckedChange and animateToTarget,
		// only when the checked flag flips.
		checkedListener = listener;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}


}
