/*
 * Shows a small draggable overlay window holding a text label and updates that label by posting to
 * a Handler. The first showText or clear call only builds and adds the window; text is applied on
 * later calls. floatText is looked up lazily from the inflated layout, and strText is shared with
 * runnableUi, which sets it on the thread whose Looper the Handler was created with in the
 * constructor.
 */
package net.dorveria.netprotecter.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import net.dorveria.netprotecter.R;

public class TableShowView extends View {
	View win;
	WindowManager mWM;
	WindowManager.LayoutParams mWMParams;
	int oldOffsetX;
	int oldOffsetY;
	int tag = 0; // 1 while the window is being dragged
	Context mContext;
	private Handler handler = null;

	public TableShowView(Context context) {
		super(context);
		handler = new Handler();
		mContext = context;
	}

	public void showText(String strText) {
		// On the first call the window is only created and the given text is dropped, so nothing
		// shows until the next call.
		if (win == null)
			createFloatWindow();
		else {
			if (floatText == null) {
				floatText = (TextView) win.findViewById(R.id.floatText);
				floatText.setTextColor(Color.WHITE);
				floatText.setBackgroundColor(Color.GRAY);
			}
			// Pads one space on each side, e.g. "5kb/s" becomes " 5kb/s ".
			this.strText = " " + strText + " ";
			handler.post(runnableUi);
		}
	}

	public void clear() {
		if (win == null)
			createFloatWindow();
		else {
			if (floatText == null) {
				floatText = (TextView) win.findViewById(R.id.floatText);
				floatText.setTextColor(Color.WHITE);
				floatText.setBackgroundColor(Color.GRAY);
			}
			this.strText ="";
			handler.post(runnableUi);
		}
	}

	TextView floatText = null;

	public void createFloatWindow() {
		mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		win = LayoutInflater.from(mContext).inflate(R.layout.ctrl_window, null);
		win.setBackgroundColor(Color.TRANSPARENT);
		win.setOnTouchListener(new OnTouchListener() {
			float lastX, lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				float x = event.getX();
				float y = event.getY();
				// Records the window position only while no drag is in progress, so the ACTION_UP
				// check compares against where the drag began.
				if (tag == 0) {
					oldOffsetX = mWMParams.x;
					oldOffsetY = mWMParams.y;
				}
				if (action == MotionEvent.ACTION_DOWN) {
					lastX = x;
					lastY = y;
				} else if (action == MotionEvent.ACTION_MOVE) {
					// Offsets the window by the pointer's distance from the ACTION_DOWN point;
					// lastX and lastY are not updated on moves.
					mWMParams.x += (int) (x - lastX);
					mWMParams.y += (int) (y - lastY);
					tag = 1;
					mWM.updateViewLayout(win, mWMParams);

				} else if (action == MotionEvent.ACTION_UP) {
					int newOffsetX = mWMParams.x;
					int newOffsetY = mWMParams.y;
					if (!(oldOffsetX == newOffsetX && oldOffsetY == newOffsetY)) {
						tag = 0;
					}

				}
				
				// Consuming every event keeps the down, move and up sequence coming to this
				// listener.
				return true;
			}
		});
		mWMParams = new WindowManager.LayoutParams();
		mWMParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Not focusable leaves key input to the window behind, and not touch modal lets touches
		// outside the 200 by 50 pixel area pass through.
		mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWMParams.width = 200;
		mWMParams.height = 50;

		mWMParams.format = PixelFormat.TRANSLUCENT;
		mWM.addView(win, mWMParams);
	}

	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			floatText.setText(strText);
		}

	};
	private String strText = "0b/s";

}
