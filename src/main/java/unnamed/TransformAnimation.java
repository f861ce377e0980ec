/*
 * Emulates view transform properties on older platforms by attaching to a view a zero-length
 * Animation whose transformation is built from stored rotation, scale, translation and alpha
 * values. of hands out one instance per view through a weak cache. A setter first records the
 * view's current transformed bounds, changes its value, then invalidates the union of old and new
 * bounds in the parent so both areas repaint.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Animation that applies a 3D transformation and adjusts the view bounds in the parent view
 */
public final class TransformAnimation extends Animation {
	private boolean hasPivot;
	private float pivotX;
	private float pivotY;
	private float rotationX;
	private float rotationY;
	private float rotationZ;
	private float translationX;
	private float translationY;
	private final Camera camera;
	private float alpha = 1.0f;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private final RectF previousBounds = new RectF();
	private final RectF bounds = new RectF();
	private final Matrix matrix = new Matrix();
	private final WeakReference<View> viewRef;

	private TransformAnimation(View view) {
		camera = new Camera();

		setDuration(0);
		// Zero duration with fill-after makes the transformation apply at once and stay applied
		// after the animation ends.
		setFillAfter(true);

		view.setAnimation(this);
		viewRef = new WeakReference<View>(view);
	}

	private static final WeakHashMap<View, TransformAnimation> cache = new WeakHashMap<View, TransformAnimation>();

	/**
	 * Parses the string SDK level; true below Honeycomb, API level 11.
	 */
	public static final boolean isLegacySdk = Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

	public static TransformAnimation of(View view) {
		TransformAnimation result = cache.get(view);
		// A cached instance is reused only while it is still the view's current animation;
		// otherwise a new one is built, which installs itself on the view.
		if (result == null || result != view.getAnimation()) {
			result = new TransformAnimation(view);
			cache.put(view, result);
		}
		return result;
	}

	
	public float getTranslationX() {
		return translationX;
	}

	private void updatePreviousBounds() {
		View view = viewRef.get();
		if (view != null) {
			computeBounds(previousBounds, view);
		}
	}

	private void invalidateParent() {
		View view = viewRef.get();
		if (view != null && view.getParent() != null) {
			final RectF bounds = this.bounds;
			computeBounds(bounds, view);
			bounds.union(previousBounds);

			final View group = (View) view.getParent();
			// Rounds outward so partly covered edge pixels are repainted too.
			group.invalidate((int) Math.floor(bounds.left), (int) Math.floor(bounds.top), (int) Math.ceil(bounds.right),
					(int) Math.ceil(bounds.bottom));
		}
	}

	private void computeBounds(RectF bounds, View view) {
		bounds.set(0.0f, 0.0f, view.getWidth(), view.getHeight());
		Matrix matrix = this.matrix;
		matrix.reset();

		applyTransform(matrix, view);
		matrix.mapRect(bounds);

		// Mapped bounds are relative to the view, so they are moved by its position into parent
		// coordinates; the swaps restore left before right if the transform flipped the rectangle.
		bounds.offset(view.getLeft(), view.getTop());

		if (bounds.right < bounds.left) {
			final float temp = bounds.right;
			bounds.right = bounds.left;
			bounds.left = temp;
		}
		if (bounds.bottom < bounds.top) {
			final float temp = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = temp;
		}
	}

	private void applyTransform(Matrix matrix, View view) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		final boolean hasPivot = this.hasPivot;
		final float pivotX = hasPivot ? this.pivotX : width / 2.0f;
		final float pivotY = hasPivot ? this.pivotY : height / 2.0f;
		final float rotationX = this.rotationX;
		final float rotationY = this.rotationY;
		final float rotationZ = this.rotationZ;
		if (rotationX != 0.0f || rotationY != 0.0f || rotationZ != 0.0f) {
			final Camera camera = this.camera;
			camera.save();
			camera.rotateX(rotationX);
			camera.rotateY(rotationY);
			camera.rotateZ(-rotationZ);
			camera.getMatrix(matrix);
			camera.restore();
			// Moves the pivot to the origin before the camera rotation and back after, so the view
			// turns about the pivot.
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}
		final float scaleX = this.scaleX;
		final float scaleY = this.scaleY;
		if (scaleX != 1.0f || scaleY != 1.0f) {
			matrix.postScale(scaleX, scaleY);

			// Scaling is done about the origin, then shifted so the pivot stays put: width 100,
			// pivot 50, scale 2 gives a shift of -50, taking 50 to 100 and back to 50.
			final float tempX = -(pivotX / width) * ((scaleX * width) - width);
			final float tempY = -(pivotY / height) * ((scaleY * height) - height);
			matrix.postTranslate(tempX, tempY);
		}
		matrix.postTranslate(translationX, translationY);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		View view = viewRef.get();
		if (view != null) {
			transformation.setAlpha(alpha);
			applyTransform(transformation.getMatrix(), view);
		}
	}
	
	public void setTranslationY(float translationY) {
		if (this.translationY != translationY) {
			updatePreviousBounds();
			this.translationY = translationY;
			invalidateParent();
		}
	}
}
