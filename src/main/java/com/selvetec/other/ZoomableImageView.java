package com.selvetec.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {

	Matrix matrix = new Matrix();

	// Switches view between zoom and drag mode
	int touchMode = 0;

	// Current coordinates for onTouch
	PointF lastPoint = new PointF();

	// Coordinates of initial press in drag mode, for onUp
	PointF startPoint = new PointF();

	// Controls the zoom amount
	float minZoom = 1f;
	float maxZoom = 4f;
	float currentZoom = 1f;

	float viewWidth, viewHeight, imageWidth, imageHeight, translateX,
			translateY, overflowX, overflowY, scaledWidth, scaledHeight;

	// Used for pinch zoom
	ScaleGestureDetector scaleDetector;
	float[] matrixValues;

	Context context;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.context = context;

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new TouchListener());
	}

	/**
	 * Called once view is initialized. Used for setting up important variables
	 * that are based on scaled width and height and initially place the image
	 * correctly in the ImageView.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Calculates fit and translate for image within view window
		float minScale = Math.min(viewWidth / imageWidth, viewHeight
				/ imageHeight);
		matrix.setScale(minScale, minScale);
		setImageMatrix(matrix);
		currentZoom = 1;

		translateY = viewHeight - (imageHeight * minScale);
		translateX = viewWidth - (imageWidth * minScale);
		translateY /= 2;
		translateX /= 2;
		matrix.postTranslate(translateX, translateY);

		scaledWidth = viewWidth - 2 * translateX;
		scaledHeight = viewHeight - 2 * translateY;

		overflowX = viewWidth * currentZoom - (viewWidth) - 2 * translateX
				* currentZoom;
		overflowY = viewHeight * currentZoom - (viewHeight) - 2 * translateY
				* currentZoom;

		setImageMatrix(matrix);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			float scale = 1.0f;
			float scaleFactor = (float) Math.sqrt(detector.getScaleFactor());

			if (scaleFactor > 1 && currentZoom * scaleFactor <= maxZoom) // Zooming
																			// in
			{
				currentZoom *= scaleFactor;
				scale = scaleFactor;
			} else if (scaleFactor < 1 && currentZoom * scaleFactor >= minZoom) // Zooming
																				// out
			{
				currentZoom *= scaleFactor;
				scale = scaleFactor;
			} else {
				if (currentZoom < minZoom) // Zoom less than min zoom
				{
					scaleFactor = (float) minZoom / currentZoom;
					scale = scaleFactor;
					currentZoom = minZoom;
				} else if (currentZoom > maxZoom) // Zoom greater than max zoom
				{
					scaleFactor = (float) maxZoom / currentZoom;
					scale = scaleFactor;
					currentZoom = maxZoom;
				}
			}

			matrix.setScale(currentZoom, currentZoom);

			if (currentZoom <= 1) // Reinitialize value if zoom out
			{
				matrix.setScale(1, 1);
				matrix.postTranslate(0, 0);
				matrix.postTranslate(translateX, translateY);
			} else
				// Forces new values of translation into limits
			{
				matrix.postTranslate(scale * scaleDetector.getFocusX()
						* (-1 * currentZoom + 1) - lastPoint.x * (-1) + translateX
						* (-1), scale * scaleDetector.getFocusY()
						* (-1 * currentZoom + 1) - lastPoint.y * (-1) + translateY
						* (-1));
			}
			setImageMatrix(matrix);
			setColorFilter(ImageChanger.GetMatrixColor(
					ImageChanger.colorMatrixIntensity, ImageChanger.isNegative));

			return true;
		}
	}

	private class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			if (!scaleDetector.isInProgress()) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // Single touch init scrolling
					touchMode = 1;
					lastPoint.set(event.getX(), event.getY());
					startPoint.set(lastPoint);
					break;

				case MotionEvent.ACTION_MOVE:
					if (touchMode == 1) {
						matrix.getValues(matrixValues);
						if (currentZoom != minZoom) // When zoom is max or in
													// between force drag back
													// to limits
						{
							float tempX, tempY;
							tempX = event.getX() - lastPoint.x;
							tempY = event.getY() - lastPoint.y;

							// Check X bounds, drag to the left of the view rect:
							// reduces speed and forcefully drags back
							if (matrixValues[Matrix.MTRANS_X] + tempX > translateX)
							{
								tempX /= 3;
							} else if (matrixValues[Matrix.MTRANS_X] + tempX < translateX
									* (-1) - overflowX) // right
							{
								tempX /= 3;
							}
							if (matrixValues[Matrix.MTRANS_Y] + tempY > translateY
									* (-1)) // upper
							{
								tempY /= 3;
							} else if (matrixValues[Matrix.MTRANS_Y] + tempY < translateY
									* (-1) - overflowY) // lower
							{
								tempY /= 3;
							}

							scaledHeight = imageHeight / currentZoom;
							scaledWidth = imageWidth / currentZoom;

							matrix.postTranslate(tempX, tempY);

						} else
						// Not zooming, pan-scroll
						{
							// Do horizontal and vertical dragging independently.
							float tempX, tempY;
							tempX = event.getX() - lastPoint.x;
							tempY = event.getY() - lastPoint.y;

							// Check X bounds, drag to the left of the view rect
							if (matrixValues[Matrix.MTRANS_X] + tempX > translateX)
								tempX /= 3;
							else if (matrixValues[Matrix.MTRANS_X] + tempX < translateX
									* (-1)) // right
								tempX /= 3;

							if (matrixValues[Matrix.MTRANS_Y] + tempY > translateY
									* (-1)) // upper
								tempY /= 3;
							else if (matrixValues[Matrix.MTRANS_Y] + tempY < translateY
									* (-1)) // lower
								tempY /= 3;

							matrix.postTranslate(tempX, tempY);

						}
					}
					lastPoint.set(event.getX(), event.getY());
					break;

				case MotionEvent.ACTION_UP: // Touch drag pan zoom and check drag
											// bounds position after touch up
					touchMode = 0;
					matrix.getValues(matrixValues);

					float finalX = event.getX();
					float finalY = event.getY();

					if (finalY < startPoint.y + 5 && finalY > startPoint.y - 5
							&& finalX < startPoint.x + 5
							&& finalX > startPoint.x - 5) // Tap without drag
						performClick();

					lastPoint.set(event.getX(), event.getY());

					break;

				case MotionEvent.ACTION_POINTER_UP: // Multi touch disabled
					touchMode = 0;
					break;
				}
			}

			setColorFilter(ImageChanger.GetMatrixColor(
					ImageChanger.colorMatrixIntensity, ImageChanger.isNegative));
			return true;
		}
	}
}
