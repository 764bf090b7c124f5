package com.syrono.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransformTest {

	private static float[] map(ViewTransform transform, float... points) {
		Transformation out = new Transformation();
		transform.getTransformation(0L, out);
		out.getMatrix().mapPoints(points);
		return points;
	}

	/** Scale about the default centre pivot, translation after it, alpha, setX and the obtain cache. */
	@Test
	public void transformsTheViewAsItsAnimation() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.layout(40, 10, 240, 110);
		ViewTransform transform = ViewTransform.obtain(view);
		assertSame(transform, ViewTransform.obtain(view));
		assertSame(transform, view.getAnimation());

		transform.setScaleX(2f);
		transform.setTranslationY(30f);
		transform.setAlpha(0.5f);
		assertArrayEquals(new float[] {-100f, 30f, 300f, 130f, 100f, 80f},
				map(transform, 0f, 0f, 200f, 100f, 100f, 50f), 0.001f);
		Transformation out = new Transformation();
		transform.getTransformation(0L, out);
		assertEquals(0.5f, out.getAlpha(), 0.001f);

		// x is stored relative to the left edge; the translation is not scaled
		transform.setX(100f);
		assertEquals(60f, transform.getTranslationX(), 0.001f);
		assertArrayEquals(new float[] {-40f, 30f}, map(transform, 0f, 0f), 0.001f);

		view.setAnimation(new AlphaAnimation(1f, 0f));
		ViewTransform replaced = ViewTransform.obtain(view);
		assertNotSame(transform, replaced);
		assertSame(replaced, view.getAnimation());
	}
}
