package th.zenbeno.invitefb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener whether the soft keyboard is shown: the window shrinks the
 * layout to less than three quarters of the tallest height it had at this width.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

	public interface Listener {
		public void onSoftKeyboardShown(boolean isShowing);
	}

	private Listener listener;
	private int intWidth;
	private int intMaxHeight;

	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (width != intWidth) {
			intWidth = width;
			intMaxHeight = 0;
		}
		intMaxHeight = Math.max(intMaxHeight, height);
		if (listener != null) {
			listener.onSoftKeyboardShown(height < intMaxHeight * 3 / 4);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
