/*
 * Attaches a zero-duration, fill-after Animation to a view and uses its transformation matrix to
 * draw the view with alpha, pivot, rotation, scale and translation. obtain keeps one instance per
 * view in a weak map, and each setter records the view's transformed bounds, stores the value,
 * then invalidates the parent over the old and new bounds together. Whenever the framework draws
 * the animation, applyTransformation rebuilds the matrix from the stored fields. The view is held
 * weakly, so once it is collected the setters do nothing and the view-based getters return zero.
 */
package com.syrono.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransform extends Animation {
	/**
	 * Parses the string form of the API level and compares it with Honeycomb; Integer.valueOf
	 * throws NumberFormatException if that string is not numeric.
	 */
	public static final boolean PRE_HONEYCOMB = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;
	// maps views onto their ViewTransform instances
	private static final WeakHashMap<View, ViewTransform> transformsByView = new WeakHashMap<>();
	/**
	 * A cached instance is reused only while it is still the view's current animation; if
	 * something else replaced it, a new instance with default values (alpha 1, scale 1, no
	 * rotation or translation) is created, and its constructor installs it on the view.
	 */
	public static ViewTransform obtain(View targetView) {
		ViewTransform transform = transformsByView.get(targetView);
		if (transform == null || transform != targetView.getAnimation()) {
			transform = new ViewTransform(targetView);
			transformsByView.put(targetView, transform);
		}
		return transform;
	}
	/**
	 * Reused for every rotation; buildMatrix wraps each use in save and restore so rotations never
	 * build up between calls.
	 */
	private final Camera camera = new Camera();
	/**
	 * Weak so this transform does not keep the view alive; the map holds the view only as a weak
	 * key, so an entry can go once the view is unreachable.
	 */
	private final WeakReference<View> viewRef;
	private float alpha = 1.0f;
	/**
	 * Stays false until a pivot setter runs; while false, buildMatrix rotates and scales about the
	 * view's centre.
	 */
	private boolean hasPivot;
	private float pivotX, pivotY;
	private float rotationX, rotationY, rotationZ;
	private float scaleX = 1.0f, scaleY = 1.0f;
	private float translationX, translationY;

	/**
	 * Bounds captured by snapshotBounds just before the most recent change, in parent coordinates;
	 * invalidateTransformed unions them with the new bounds.
	 */
	private final RectF viewRect = new RectF();
	private final RectF tempRect = new RectF();
	/**
	 * Scratch matrix used only by computeBounds, so measuring bounds does not touch the matrix
	 * handed to the framework.
	 */
	private final Matrix matrix = new Matrix();
	private ViewTransform(View targetView) {
		super();
		// zero duration, and the transformation is kept after the animation ends
		this.setDuration(0);
		this.setFillAfter(true);
		targetView.setAnimation(this);
		this.viewRef = new WeakReference<View>(targetView);
	}
	/**
	 * Returns the alpha transparency.
	 */
	public final float getAlpha() {
		return this.alpha;
	}
	/**
	 * Alpha does not change the bounds, so only the view itself is invalidated and no snapshot is
	 * taken.
	 */
	public final void setAlpha(float alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			View targetView = this.viewRef.get();
			if (targetView != null) {
				targetView.invalidate();
			}
		}
	}
	public final float getPivotX() {
		return this.pivotX;
	}
	public final void setPivotX(float pivotX) {
		// The first pivot call always runs, even for the stored value, because it switches from
		// the implicit centre to an explicit pivot; setting only X also fixes Y at its stored 0,
		// so on a 100x100 view setPivotX(10) moves the effective pivot Y from 50 to 0.
		if (!this.hasPivot || this.pivotX != pivotX) {
			// The snapshot must precede the field change so viewRect holds the pre-change bounds
			// that also need redrawing.
			this.snapshotBounds();
			this.hasPivot = true;
			this.pivotX = pivotX;
			this.invalidateTransformed();
		}
	}
	public final float getPivotY() {
		return this.pivotY;
	}
	public final void setPivotY(float pivotY) {
		if (!this.hasPivot || this.pivotY != pivotY) {
			this.snapshotBounds();
			this.hasPivot = true;
			this.pivotY = pivotY;
			this.invalidateTransformed();
		}
	}
	/**
	 * Returns the rotation angle around the Z axis, in degrees.
	 */
	public final float getRotationZ() {
		return this.rotationZ;
	}
	public final void setRotationZ(float angle) {
		if (this.rotationZ != angle) {
			this.snapshotBounds();
			this.rotationZ = angle;
			this.invalidateTransformed();
		}
	}
	/**
	 * Returns the rotation angle around the X axis, in degrees.
	 */
	public final float getRotationX() {
		return this.rotationX;
	}
	public final void setRotationX(float angle) {
		if (this.rotationX != angle) {
			this.snapshotBounds();
			this.rotationX = angle;
			this.invalidateTransformed();
		}
	}
	/**
	 * Returns the rotation angle around the Y axis, in degrees.
	 */
	public final float getRotationY() {
		return this.rotationY;
	}
	public final void setRotationY(float angle) {
		if (this.rotationY != angle) {
			this.snapshotBounds();
			this.rotationY = angle;
			this.invalidateTransformed();
		}
	}
	/**
	 * Returns the horizontal scale factor to apply to a View during drawing.
	 */
	public final float getScaleX() {
		return this.scaleX;
	}
	public final void setScaleX(float scaleX) {
		if (this.scaleX != scaleX) {
			this.snapshotBounds();
			this.scaleX = scaleX;
			this.invalidateTransformed();
		}
	}
	/**
	 * Returns the vertical scale factor to apply to a View during drawing.
	 */
	public final float getScaleY() {
		return this.scaleY;
	}
	public final void setScaleY(float scaleY) {
		if (this.scaleY != scaleY) {
			this.snapshotBounds();
			this.scaleY = scaleY;
			this.invalidateTransformed();
		}
	}
	/**
	 * Returns the horizontal scroll offset of the view, in pixels.
	 */
	public final int getScrollX() {
		View targetView = viewRef.get();
		return targetView == null ? 0 : targetView.getScrollX();
	}
	/**
	 * Scrolling goes straight to View.scrollTo and is not part of the matrix, so it needs no
	 * snapshot or parent invalidation.
	 */
	public final void setScrollX(int scrollX) {
		View targetView = viewRef.get();
		if (targetView != null) {
			targetView.scrollTo(scrollX, targetView.getScrollY());
		}
	}
	/**
	 * Returns the vertical scroll offset of the view, in pixels.
	 */
	public final int getScrollY() {
		View targetView = viewRef.get();
		return targetView == null ? 0 : targetView.getScrollY();
	}
	public final void setScrollY(int scrollY) {
		View targetView = viewRef.get();
		if (targetView != null) {
			targetView.scrollTo(targetView.getScrollX(), scrollY);
		}
	}
	/**
	 * Returns the horizontal offset, in pixels, to apply to a View during
	 * drawing.
	 */
	public final float getTranslationX() {
		return this.translationX;
	}
	public final void setTranslationX(float translation) {
		if (this.translationX != translation) {
			this.snapshotBounds();
			this.translationX = translation;
			this.invalidateTransformed();
		}
	}
	/**
	 * Returns the vertical offset, in pixels, to apply to a View during
	 * drawing.
	 */
	public final float getTranslationY() {
		return this.translationY;
	}
	public final void setTranslationY(float translation) {
		if (this.translationY != translation) {
			this.snapshotBounds();
			this.translationY = translation;
			this.invalidateTransformed();
		}
	}
	/**
	 * Layout left plus translation, e.g. left 30 and translationX 5 give 35; rotation and scale
	 * are not included.
	 */
	public final float getX() {
		View targetView = this.viewRef.get();
		return targetView == null ? 0.0f :
			targetView.getLeft() + this.translationX;
	}
	/**
	 * Converts an absolute position to a translation relative to layout, e.g. x 50 with left 30
	 * sets translationX to 20.
	 */
	public final void setX(float x) {
		View targetView = this.viewRef.get();
		if (targetView != null) {
			this.setTranslationX(x - targetView.getLeft());
		}
	}
	public final float getY() {
		View targetView = this.viewRef.get();
		return targetView == null ? 0.0f :
			targetView.getTop() + this.translationY;
	}
	public final void setY(float y) {
		View targetView = this.viewRef.get();
		if (targetView != null) {
			this.setTranslationY(y - targetView.getTop());
		}
	}
	private void snapshotBounds() {
		View targetView = this.viewRef.get();
		if (targetView != null) {
			this.computeBounds(this.viewRect, targetView);
		}	
	}
	/**
	 * Redraws the union of the new bounds and the snapshot so pixels the view leaves are cleared
	 * too; floor and ceil widen to whole pixels, e.g. 10.4 to 20.6 becomes 10 to 21. The parent is
	 * cast to View for the invalidate call.
	 */
	private void invalidateTransformed() {
		View targetView = this.viewRef.get();
		if (targetView != null) {
			ViewParent parent = targetView.getParent();
			if (parent != null) {
				RectF temp = this.tempRect;
				this.computeBounds(temp, targetView);
				temp.union(this.viewRect);
				((View)parent).invalidate(
						(int)Math.floor(temp.left), (int)Math.floor(temp.top),
						(int)Math.ceil(temp.right), (int)Math.ceil(temp.bottom));
			}
		}	
	}
	/**
	 * Maps the local rectangle (0, 0, width, height) through the current transform, then offsets
	 * it by left and top into parent coordinates.
	 */
	private void computeBounds(RectF bounds, View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());
		Matrix matrix = this.matrix;
		matrix.reset();
		this.buildMatrix(matrix, view);
		matrix.mapRect(bounds);
		bounds.offset(view.getLeft(), view.getTop());
		// correct for negative scaling
		if (bounds.right < bounds.left) {
			float swap = bounds.right;
			bounds.right = bounds.left;
			bounds.left = swap;
		}
		if (bounds.bottom < bounds.top) {
			float swap = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = swap;
		}	
	}
	/**
	 * Order matters: rotate about the pivot, then scale about the origin, shift so the pivot stays
	 * put, and translate last so translation is in unscaled pixels; the caller passes a matrix
	 * that starts as identity.
	 */
	private void buildMatrix(Matrix matrix, View view) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		final boolean hasPivot = this.hasPivot;
		final float pivotX = hasPivot ? this.pivotX : width / 2.0f;
		final float pivotY = hasPivot ? this.pivotY : height / 2.0f;
		final float rotationX = this.rotationX;
		final float rotationY = this.rotationY;
		final float rotationZ = this.rotationZ;
		if (!(rotationX == 0 && rotationY == 0 && rotationZ == 0)) {
			Camera camera = this.camera;
			camera.save();
			camera.rotateX(rotationX);
			camera.rotateY(rotationY);
			camera.rotateZ(-rotationZ);
			camera.getMatrix(matrix);
			camera.restore();
			// Moving the pivot to the origin before the camera rotation and back afterwards makes
			// the rotation turn about the pivot.
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}
		final float scaleX = this.scaleX;
		final float scaleY = this.scaleY;
		if (!(scaleX == 1.0f && scaleY == 1.0f)) {
			matrix.postScale(scaleX, scaleY);
			// The shift is -pivot*(scale-1), e.g. width 100, pivot 50, scale 2 gives -50, so point
			// 50 maps to 100 and then back to 50; a zero width or height divides by zero, giving
			// NaN or infinity.
			matrix.postTranslate(-(pivotX / width) * (width * scaleX - width),
					-(pivotY / height) * (height * scaleY - height));
		}
		matrix.postTranslate(this.translationX, this.translationY);
	}
	/**
	 * interpolatedTime is ignored because the state does not change over time; the matrix is
	 * rebuilt from the current fields on each draw.
	 */
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation outTransform) {
		View targetView = this.viewRef.get();
		if (targetView != null) {
			outTransform.setAlpha(this.alpha);
			this.buildMatrix(outTransform.getMatrix(), targetView);
		}
	}
}
