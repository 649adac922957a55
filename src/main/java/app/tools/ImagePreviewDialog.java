/*
 * Builds a translucent dialog with no title that shows a drawable. The user can pan the image with
 * one finger, pinch-zoom it with two, and close the dialog with the button or the back key. One
 * touch listener instance holds the matrices and gesture state. Every dialog built from the same
 * ImagePreviewDialog object shares that listener, so pan and zoom carry over between those
 * dialogs.
 */
package app.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ralteto.barcodeapppro.R;

public class ImagePreviewDialog
{
	/**
	 * This needs at least two pointers, and it is called only on a second-finger down or on a move
	 * in zoom mode. For example, fingers at (0,0) and (30,40) give a distance of 50.
	 */
	private float fingerDistance(MotionEvent event)
	{
		float fx = event.getX(0) - event.getX(1);
		float fy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(fx * fx + fy * fy);
	}

	/**
	 * The average of the first two pointers is written into the given point rather than into a new
	 * object.
	 */
	private void midpoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;

		// imageMatrix is the transform shown on screen. savedMatrix is its snapshot at gesture
		// start, so each move is computed from the start instead of piling up small steps.
		Matrix imageMatrix = new Matrix();
		Matrix savedMatrix = new Matrix();

		int    touchMode = NONE;
		PointF pointStart = new PointF();
		PointF midPoint = new PointF();
		float  oldDist = 1f;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			ImageView view = (ImageView) v;
			// Switching to MATRIX on every touch makes the first touch drop the layout's scale
			// type and apply imageMatrix, which starts as the identity.
			view.setScaleType(ImageView.ScaleType.MATRIX);

			// Masking strips the pointer-index bits, so a second finger going down or up matches
			// ACTION_POINTER_DOWN or ACTION_POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(imageMatrix);
				float pointStartX = event.getX();
				float pointStartY = event.getY();
				pointStart.set(pointStartX, pointStartY);
				Log.d("Touch", "mode=DRAG");
				touchMode = DRAG;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = fingerDistance(event);
				Log.d("Touch", "oldDist=" + oldDist);
				// Fingers closer than 5 pixels are ignored, so later divisions by oldDist never
				// use a tiny distance. In that case the mode stays DRAG.
				if (oldDist > 5f)
				{
					savedMatrix.set(imageMatrix);
					midpoint(midPoint, event);
					touchMode = ZOOM;
					Log.d("Touch", "mode=ZOOM");
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends the gesture. The remaining finger does not pan
				// again until it is lifted and pressed anew.
				touchMode = NONE;
				Log.d("Touch", "mode=NONE");
				break;

			case MotionEvent.ACTION_UP:
				touchMode = NONE;
				Log.d("Touch", "mode=NONE");
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchMode == DRAG)
				{
					// The matrix is reset to the snapshot and then moved by the total offset. For
					// example, a start at (100,100) and a current point at (130,90) shift the
					// image 30 right and 10 up.
					imageMatrix.set(savedMatrix);
					imageMatrix.postTranslate(event.getX() - pointStart.x,
							event.getY() - pointStart.y);
				}
				else if (touchMode == ZOOM)
				{
					float newDist = fingerDistance(event);
					Log.d("Touch", "newDist=" + newDist);
					if (newDist > 5f)
					{
						imageMatrix.set(savedMatrix);
						// For example, fingers that start 100 apart and are now 150 apart scale
						// the image by 1.5 around the midpoint recorded at pointer-down.
						float scale = newDist / oldDist;
						imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
			}

			view.setImageMatrix(imageMatrix);
			// Consuming every event keeps the following move and up events coming to this view.
			return true;
		}
	};

	public Dialog buildPreviewDialog(Context context, Drawable imageDrawable)
	{
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.preview_image);

		Button btnClosePreview = dialog.findViewById(R.id.btnIvClose);
		ImageView imageView = dialog.findViewById(R.id.iv_preview_image);

		imageView.setImageDrawable(imageDrawable);

		btnClosePreview.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		imageView.setOnTouchListener(touchListener);

		return dialog;
	}
}
