/*
 * A View that draws a set of Graphic objects over a camera preview, mapping preview coordinates
 * onto view coordinates. setCameraInfo stores the preview size and facing. onDraw turns these into
 * width and height scale factors and then draws each graphic, which uses the scale and translate
 * helpers to place itself. Every change to the set or to the camera info happens under one lock
 * and is followed by postInvalidate so the view redraws.
 */
package ru.raltenor.barcode.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View
{
	/**
	 * Guards graphics, preview size and facing; onDraw holds it for the whole frame, so add,
	 * remove or clear from another thread waits until drawing ends.
	 */
	private final Object lock = new Object();

	private int  previewWidth;
	private int  previewHeight;
	private float widthScaleFactor  = 1.0f;
	private float heightScaleFactor = 1.0f;
	private int   facing            = 0;
	/**
	 * Adding an equal graphic twice keeps one entry, and drawing follows HashSet iteration order,
	 * not insertion order.
	 */
	private Set<T> graphics = new HashSet<T>();

	public abstract static class Graphic
	{
		private GraphicOverlay overlay;

		public Graphic(GraphicOverlay overlay)
		{
			this.overlay = overlay;
		}

		public abstract void draw(Canvas canvas);

		public float scaleX(float horizontal)
		{
			return horizontal * overlay.widthScaleFactor;
		}

		public float scaleY(float vertical)
		{
			return vertical * overlay.heightScaleFactor;
		}

		/**
		 * Example: a view 1080 wide over a preview 540 wide gives a factor of 2.0, so x=100 maps
		 * to 200, or to 1080-200=880 when facing is 1.
		 */
		public float translateX(float x)
		{
			// 1 = front-facing camera, mirror horizontally
			if(overlay.facing == 1) return overlay.getWidth() - scaleX(x);
			else return scaleX(x);
		}

		public float translateY(float y)
		{
			return scaleY(y);
		}

		public void postInvalidate()
		{
			overlay.postInvalidate();
		}
	}

	public void clear()
	{
		synchronized(lock)
		{
			graphics.clear();
		}
		postInvalidate();
	}

	public void add(T graphic)
	{
		synchronized(lock)
		{
			graphics.add(graphic);
		}
		postInvalidate();
	}

	public void remove(T graphic)
	{
		synchronized(lock)
		{
			graphics.remove(graphic);
		}
		postInvalidate();
	}

	public List<T> getGraphics()
	{
		// Copies under the lock, so callers can iterate the returned list while other threads
		// change the set.
		synchronized(lock) { return new Vector(graphics); }
	}

	public float getWidthScaleFactor()
	{
		return widthScaleFactor;
	}

	public float getHeightScaleFactor()
	{
		return heightScaleFactor;
	}

	public void setCameraInfo(int previewWidth, int previewHeight, int facing)
	{
		synchronized(lock)
		{
			this.previewWidth = previewWidth;
			this.previewHeight = previewHeight;
			this.facing = facing;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		synchronized(lock)
		{
			// With a zero size (nothing set yet) the previous factors, 1.0 at start, are kept and
			// division by zero is avoided; factors change only here, so helpers called outside
			// drawing use the last frame's values.
			if((previewWidth != 0) && (previewHeight != 0))
			{
				widthScaleFactor = (float) canvas.getWidth() / (float) previewWidth;
				heightScaleFactor = (float) canvas.getHeight() / (float) previewHeight;
			}
			for(Graphic graphic : graphics)
			{
				graphic.draw(canvas);
			}
		}
	}

	public GraphicOverlay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
