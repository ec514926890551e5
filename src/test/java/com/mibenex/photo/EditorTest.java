/*
 * Drives MainViewScreen under Robolectric. Each test puts a photo in MainActivity.image, sets up
 * the screen, then clicks toggles, sends built touch events or drags sliders. It runs the main
 * looper so blur results land before it checks the views' bitmaps and fields. halves and dot make
 * photos whose colours show how far a blur spreads. event, stroke and pinchOut build the gestures,
 * and viewX and viewY turn picture coordinates into view coordinates.
 */
package com.mibenex.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The editor's jobs, through MainViewScreen opened on MainActivity.image as the start opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	MainViewScreen screen;

	/**
	 * Runs before every test, so the override is in place before any toggle click starts a blur
	 * task.
	 */
	@Before
	public void runBlurTasksAtOnce() {
		// The blur tasks' work runs at execute; their onPostExecute still waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A size x size photo, red left of x = size / 2 and blue from there on. */
	static Bitmap halves(int size) {
		Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		for (int y = 0; y < size; y++) {
			// With size 100 blue starts at x = 50; an odd size gives blue the extra column, so
			// size 5 makes x 2 to 4 blue.
			for (int x = size / 2; x < size; x++) {
				photo.setPixel(x, y, Color.BLUE);
			}
		}
		return photo;
	}

	void open(Bitmap photo) {
		// setupActivity creates, starts and resumes the screen in one call, so the photo has to be
		// in the static field first.
		MainActivity.image = photo;
		screen = Robolectric.setupActivity(MainViewScreen.class);
	}

	/** Clicks a toggle or button of the screen and lets its tasks finish. */
	void click(int id) {
		screen.findViewById(id).performClick();
		// Idling after the click lets posted work, such as a blur task's onPostExecute, run before
		// the caller looks at the result.
		idle();
	}

	/** Picks the mode and returns its blur layer, once the paint view shows it in the editor. */
	Bitmap blurLayerAfter(int toggle) {
		click(toggle);
		// This checks that the mode switch put the paint view in as the editor's first child, so
		// the layer read next is the one on show.
		assertSame(screen.imagePaintView, screen.editorView.getChildAt(0));
		return screen.imagePaintView.blurredBitmap;
	}

	static void idle() {
		// Runs every message queued on the paused main looper up to now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the view as a frame does and returns the paint view's edited picture. */
	Bitmap drawn() {
		View view = screen.imagePaintView;
		// Drawing onto a throwaway canvas the size of the view runs its draw pass. Tests call this
		// before reading transBitmap so that their strokes are drawn into it.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return screen.imagePaintView.image.image;
	}

	/** A touch event at the given x, y pairs, one pair a finger. */
	static MotionEvent event(int action, float... xy) {
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		// Each pair becomes one pointer whose id is its index; pressure and size 1 make a plain
		// finger touch.
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// After the coords come meta state 0, button state 0, x and y precision 1, device id 0,
		// edge flags 0, the touchscreen source and flags 0; down and event time are both now.
		return MotionEvent.obtain(now, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** One finger down at the first x, y pair, moving through the others, then up. */
	static void stroke(View view, float... xy) {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
		for (int i = 2; i < xy.length; i += 2) {
			// The sleep moves SystemClock on, so successive events carry increasing times.
			SystemClock.sleep(20);
			view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
		}
		// The lift repeats the last pair, so a single pair makes a tap.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
	}

	/** Two fingers around x, y, spread from gap to 2 * gap apart. */
	static void pinchOut(View view, float x, float y, float gap) {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x - gap / 2, y));
		// The index shifted into the action marks pointer 1, the second finger, as the one going
		// down.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x - gap / 2, y, x + gap / 2, y));
		for (int step = 1; step <= 5; step++) {
			SystemClock.sleep(20);
			// Each step widens the half gap by a tenth of gap: with gap 200 the half gap goes 120,
			// 140, and on to 200, ending with the fingers 400 apart.
			float half = gap / 2 + gap * step / 10;
			view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x - half, y, x + half, y));
		}
		// The second finger lifts where the last move left it, then the first finger lifts.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x - gap, y, x + gap, y));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x - gap, y));
	}

	/** Screen x of the paint view for x in its picture, at scale 1. */
	float viewX(float x) {
		// The picture's left edge sits at centerX minus half its width: with centerX 540 and width
		// 100, picture x 10 maps to 500. This holds only while scaleFactor is 1.
		return screen.imagePaintView.image.centerX - screen.imagePaintView.image.image.getWidth() / 2f + x;
	}

	float viewY(float y) {
		return screen.imagePaintView.image.centerY - screen.imagePaintView.image.image.getHeight() / 2f + y;
	}

	static boolean mixed(int color) {
		// Both channels above 40 means the pixel took colour from both halves; pure red or pure
		// blue fails because its other channel is 0.
		return Color.red(color) > 40 && Color.blue(color) > 40;
	}

	@Test
	public void oneFingerDragsAndTwoFingersZoomThePhoto() {
		open(halves(100));
		Image image = screen.mainView.image;
		float x = image.centerX, y = image.centerY;
		stroke(screen.mainView, x, y, x + 15, y + 10, x + 30, y + 20);
		// The drag adds up to (30, 20) and the centre must move exactly that far, so a drag
		// follows the finger one to one.
		assertEquals(x + 30, image.centerX, 0.01);
		assertEquals(y + 20, image.centerY, 0.01);

		pinchOut(screen.mainView, x + 30, y + 20, 200);
		// The check asks only for more than 1.3, not for the full doubling of the finger gap.
		assertTrue("scale " + image.scaleFactor, image.scaleFactor > 1.3f);
	}

	@Test
	public void normalBlurLayerIsClearedAlongTheStrokeAsWideAsTheBrush() {
		open(halves(100));
		click(R.id.e1);
		ImagePaintView paint = screen.imagePaintView;
		assertSame(paint, screen.editorView.getChildAt(0));
		assertNotNull(paint.blurredBitmap);

		((SeekBar) screen.findViewById(R.id.brush_size)).setProgress(40);
		// Along y = 30 with a 40-wide brush, the checks step outwards: the stroke's line is fully
		// cleared, 10 px off is mostly cleared, 30 px off is barely touched by the soft edge, and
		// 60 px off is untouched.
		stroke(paint, viewX(10), viewY(30), viewX(45), viewY(30), viewX(90), viewY(30));
		drawn();
		// transBitmap is read in picture coordinates, the ones passed through viewX and viewY.
		assertEquals(0, Color.alpha(paint.transBitmap.getPixel(47, 30)));
		assertTrue(Color.alpha(paint.transBitmap.getPixel(47, 40)) < 64);
		assertTrue(Color.alpha(paint.transBitmap.getPixel(47, 60)) > 192);
		assertEquals(255, Color.alpha(paint.transBitmap.getPixel(47, 90)));
	}

	@Test
	public void motionBlurSmearsAVerticalEdgeSideways() {
		open(halves(100));
		Bitmap blurred = blurLayerAfter(R.id.motionblur);
		// (40, 10) lies 10 px left of the colour edge and mixes, while (5, 10), 45 px left, stays
		// pure red, so the default smear reaches more than 10 px and less than 45 px.
		assertTrue(mixed(blurred.getPixel(40, 10)));
		// Every row of halves is the same, so equal values at rows 10 and 90 show the smear runs
		// only sideways.
		assertEquals(blurred.getPixel(40, 10), blurred.getPixel(40, 90));
		assertEquals(Color.RED, blurred.getPixel(5, 10));
	}

	@Test
	public void boxBlurSpreadsABrightDotIntoASquare() {
		open(dot());
		Bitmap blurred = blurLayerAfter(R.id.boxblur);
		// (130, 130) is 21 px diagonally past the dot's last row and column and still takes some
		// white, so the default radius is at least 21.
		assertTrue(Color.red(blurred.getPixel(130, 130)) > 0);
		// (100, 150) is 41 rows below the dot's last row and stays black, so the radius is at most
		// 40.
		assertEquals(Color.BLACK, blurred.getPixel(100, 150));
	}

	/** A black 200 x 200 photo with a white 20 x 20 dot from 90 to 109. */
	static Bitmap dot() {
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLACK);
		for (int y = 90; y < 110; y++) {
			for (int x = 90; x < 110; x++) {
				photo.setPixel(x, y, Color.WHITE);
			}
		}
		return photo;
	}

	@Test
	public void radialBlurTurnsThePhotoAboutItsCentre() {
		open(halves(100));
		Bitmap blurred = blurLayerAfter(R.id.radialblur);
		// Both points sit 40 px either side of the centre on the middle row, so each must pick up
		// the other half's colour.
		assertTrue(mixed(blurred.getPixel(10, 50)));
		assertTrue(mixed(blurred.getPixel(90, 50)));
	}

	@Test
	public void smartBlurSmoothsFaintDetailAndKeepsStrongEdges() {
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLACK);
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 50; x++) {
				// Columns alternate grey 100 and 130, a faint step of 30, and the black right half
				// makes a strong edge at x = 50.
				photo.setPixel(x, y, x % 2 == 0 ? Color.rgb(100, 100, 100) : Color.rgb(130, 130, 130));
			}
		}
		open(photo);
		Bitmap blurred = blurLayerAfter(R.id.smartblur);
		// Neighbouring columns end within 10 of each other, so the step of 30 was smoothed.
		assertTrue(Math.abs(Color.red(blurred.getPixel(20, 50)) - Color.red(blurred.getPixel(21, 50))) < 10);
		// Two pixels past the edge stays pure black, so the grey side was not blended across.
		assertEquals(Color.BLACK, blurred.getPixel(52, 50));
	}

	@Test
	public void releasingASliderRedoesTheBlurAtItsValue() {
		open(dot());
		click(R.id.boxblur);
		SeekBar value = (SeekBar) screen.findViewById(R.id.blur_value);
		// Dragging the thumb from the middle to x = -100 pins the value at 0 and lets go; letting
		// go starts the redo, which idle then finishes.
		stroke(value, value.getWidth() / 2f, value.getHeight() / 2f, -100, value.getHeight() / 2f);
		idle();
		assertEquals(0, screen.boxBlurValue);
		// x = 110 is the first column right of the dot, so black there means the radius is now 0.
		assertEquals(Color.BLACK, screen.imagePaintView.blurredBitmap.getPixel(110, 100));

		Bitmap blurred = screen.imagePaintView.blurredBitmap;
		SeekBar intensity = (SeekBar) screen.findViewById(R.id.blur_intensity);
		stroke(intensity, intensity.getWidth() / 2f, intensity.getHeight() / 2f, intensity.getWidth() / 4f, intensity.getHeight() / 2f);
		idle();
		// A new layer object shows that moving intensity also ran the blur again.
		assertNotSame(blurred, screen.imagePaintView.blurredBitmap);
	}

	@Test
	public void redoingSmartOrRadialBlurLeavesTheShownLayerDrawableUntilTheNewOneComes() {
		open(halves(100));
		for (int toggle : new int[] {R.id.smartblur, R.id.radialblur}) {
			Bitmap shown = blurLayerAfter(toggle);
			SeekBar value = (SeekBar) screen.findViewById(R.id.blur_value);
			stroke(value, value.getWidth() / 2f, value.getHeight() / 2f, value.getWidth() / 4f, value.getHeight() / 2f);
			// The draw comes before idle, while the new layer is still pending, so the old layer
			// must still be drawable.
			drawn();
			idle();
			assertNotSame(shown, screen.imagePaintView.blurredBitmap);
			// Back leaves the mode, so the next toggle starts from the main options.
			screen.onBackPressed();
		}
	}

	@Test
	public void normalBlurSliderAtItsLeftEndStillMakesALayer() {
		open(halves(100));
		Bitmap blurred = blurLayerAfter(R.id.e1);
		SeekBar value = (SeekBar) screen.findViewById(R.id.blur_value);
		stroke(value, value.getWidth() / 2f, value.getHeight() / 2f, -100, value.getHeight() / 2f);
		idle();
		assertEquals(0, screen.simpleBlurValue);
		// Even at 0 the normal blur still makes a fresh layer rather than leaving the old one.
		assertNotSame(blurred, screen.imagePaintView.blurredBitmap);
	}

	@Test
	public void eachModeKeepsItsOwnSliderValueAcrossASwitch() {
		open(halves(100));
		click(R.id.e1);
		screen.onBackPressed();
		click(R.id.motionblur);
		// The normal blur's 120 stays in simpleBlurValue while the shared slider shows motion
		// blur's own 5.
		assertEquals(120, screen.simpleBlurValue);
		assertEquals(5, ((SeekBar) screen.findViewById(R.id.blur_value)).getProgress());
	}

	@Test
	public void moveToggleDragsThePhotoInsteadOfPainting() {
		open(halves(100));
		click(R.id.e1);
		click(R.id.position);
		ImagePaintView paint = screen.imagePaintView;
		float x = paint.image.centerX;
		// Raw view coordinates are fine here: only the 40 px drag matters, and it must move the
		// centre by 40 and record no path.
		stroke(paint, 100, 100, 120, 100, 140, 100);
		assertEquals(x + 40, paint.image.centerX, 0.01);
		assertTrue(paint.paths.isEmpty());
	}

	@Test
	public void focusClearsACircleUnderTheFingerThatTwoFingersResize() {
		open(halves(100));
		click(R.id.e1);
		click(R.id.focus);
		assertEquals("set focus width using two fingers.", ShadowToast.getTextOfLatestToast());
		ImagePaintView paint = screen.imagePaintView;
		// The drag ends at picture (30, 30). The check at (30, 50), 20 px away, is mostly cleared,
		// while (90, 90), about 85 px away, stays untouched.
		stroke(paint, viewX(20), viewY(20), viewX(30), viewY(30));
		drawn();
		assertTrue(Color.alpha(paint.transBitmap.getPixel(30, 50)) < 128);
		assertEquals(255, Color.alpha(paint.transBitmap.getPixel(90, 90)));

		// blurInitValue works as the focus radius here, and spreading two fingers must raise it.
		float radius = paint.blurInitValue;
		pinchOut(paint, viewX(50), viewY(50), 200);
		assertTrue(paint.blurInitValue > radius);
	}

	@Test
	public void aMoveUnderTheTouchToleranceAddsNoSegment() {
		open(halves(100));
		click(R.id.e1);
		ImagePaintView paint = screen.imagePaintView;
		RectF bounds = new RectF();
		paint.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, viewX(20), viewY(20)));
		paint.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, viewX(23), viewY(22)));
		paint.path.computeBounds(bounds, true);
		// A move of (3, 2) from the down point leaves the path a single point of width 0, so that
		// step is under the tolerance.
		assertEquals(0, bounds.width(), 0);
		paint.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, viewX(30), viewY(20)));
		paint.path.computeBounds(bounds, true);
		// A move of 10 px along x is past the tolerance and widens the path.
		assertTrue(bounds.width() > 0);
	}

	@Test
	public void backLeavesTheModeKeepingTheEditThenLeavesTheScreen() {
		open(halves(100));
		click(R.id.e1);
		Bitmap edited = drawn();
		screen.onBackPressed();
		assertEquals(View.GONE, screen.drawLinear.getVisibility());
		assertEquals(View.VISIBLE, screen.mainOptionLinear.getVisibility());
		assertSame(screen.mainView, screen.editorView.getChildAt(0));
		// mainView holds the very bitmap the paint view edited, so the edit carries over when the
		// mode ends.
		assertSame(edited, screen.mainView.image.image);
		assertFalse(screen.isFinishing());

		// With no mode open, back finishes the activity.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void doneSavesTheEditedPictureForTheResultAndCancelStays() {
		open(halves(100));
		click(R.id.e1);
		Bitmap edited = drawn();
		click(R.id.done);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel closes the dialog, starts nothing and keeps the editor open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());

		click(R.id.done);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ResultScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The edited bitmap is passed on to ResultScreen through the static field, and the editor
		// finishes.
		assertSame(edited, MainActivity.image);
		assertTrue(screen.isFinishing());
	}
}
