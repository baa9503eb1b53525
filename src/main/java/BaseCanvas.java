/*
 * Provides a fixed 176x204 full-screen canvas with its own key tracking. keyPressed turns
 * directional codes and the keypad digits 2, 4, 5, 6 and 8 into GameCanvas bit masks in keyStates,
 * and turns the two soft keys into flags plus two higher bits. keyReleased clears all of it at
 * once. waitForKeys polls that state, and static helpers load images and pause briefly.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class BaseCanvas extends GameCanvas {
	public boolean	hidden;
	public int		visibilityDepth;
	public Graphics graphics;

	public boolean	leftSoftKey;
	public boolean	rightSoftKey;
	public boolean	middleSoftKey;
	public boolean	extraKey;
	public boolean	rightSoftFlag;
	public boolean	leftSoftFlag;

	public int keyStates = 0;

	public BaseCanvas() {
		super(false);
		hidden = false;
		random = new Random(System.currentTimeMillis());
	}

	/**
	 * Waits half a second after switching to full-screen mode, then takes the Graphics object and
	 * clips it to the fixed 176x204 size that getWidth and getHeight report.
	 */
	public final void initGraphics() {
		setFullScreenMode(true);
		try {
			Thread.sleep(500L);
		} catch (Throwable t) {
		}
		graphics = getGraphics();
		repaint();
		graphics.setClip(0, 0, getWidth(), getHeight());
		repaint();
		visibilityDepth = 0;
	}

	public int getKeyStates() {
		return this.keyStates;
	}

	/**
	 * The soft-key booleans are overwritten on each press, but keyStates is ORed, so keys held
	 * together add up: pressing 4 and then 6 gives LEFT_PRESSED|RIGHT_PRESSED until any key
	 * release clears every bit.
	 */
	public void keyPressed(int keyCode) {
		leftSoftKey = keyCode == -21;
		rightSoftKey = keyCode == -22;
		middleSoftKey = keyCode == -23;
		extraKey = keyCode == -1234;
		rightSoftFlag = rightSoftKey;
		leftSoftFlag = leftSoftKey;
		try {
			if (keyCode == -2) {
				keyStates |= GameCanvas.LEFT_PRESSED;
			}
			if (keyCode == -5) {
				keyStates |= GameCanvas.RIGHT_PRESSED;
			}
			if (keyCode == -1) {
				keyStates |= GameCanvas.UP_PRESSED;
			}
			if (keyCode == -6) {
				keyStates |= GameCanvas.DOWN_PRESSED;
			}
			if (keyCode == -20) {
				keyStates |= GameCanvas.FIRE_PRESSED;
			}
		} catch (Exception e) {
		}
		if (keyCode == 52) {
			keyStates |= GameCanvas.LEFT_PRESSED;
		}
		if (keyCode == 54) {
			keyStates |= GameCanvas.RIGHT_PRESSED;
		}
		if (keyCode == 50) {
			keyStates |= GameCanvas.UP_PRESSED;
		}
		if (keyCode == 56) {
			keyStates |= GameCanvas.DOWN_PRESSED;
		}
		if (keyCode == 53) {
			keyStates |= GameCanvas.FIRE_PRESSED;
		}
		// soft keys use bits above the GameCanvas game-action masks
		if (rightSoftFlag) {
			keyStates |= 0x2000;
		}
		if (leftSoftFlag) {
			keyStates |= 0x4000;
		}
	}

	public void keyReleased(int keyCode) {
		leftSoftKey = false;
		rightSoftKey = false;
		middleSoftKey = false;
		extraKey = false;
		rightSoftFlag = false;
		leftSoftFlag = false;
		keyStates = 0;
	}

	public int getWidth() {
		return 176;
	}

	public int getHeight() {
		return 204;
	}

	/**
	 * visibilityDepth goes up on each hide and down on each show, and initGraphics sets it back to
	 * 0.
	 */
	public void showNotify() {
		hidden = false;
		visibilityDepth--;
	}

	public void hideNotify() {
		hidden = true;
		visibilityDepth++;
	}

	/**
	 * Busy-polls every 10 ms, and a soft or extra key counts as a press even when keyStates is 0.
	 * With pressed true it returns once any key is down, and with false once none is.
	 */
	public final void waitForKeys(boolean pressed) {
		boolean isOk = false;
		while (true) {
			int v = getKeyStates();
			if ((leftSoftKey) || (rightSoftKey) || (middleSoftKey) || (extraKey))
				v = 1;

			try {
				Thread.sleep(10L);
			} catch (Throwable t2) {
			}

			if ((pressed && (v != 0)) || ((!pressed) && (v == 0)))
				isOk = true;
			else {
				isOk = false;
			}

			if (isOk)
				break;
		}
	}

	public static void sleepTick() {
		try {
			Thread.sleep(10L);
		} catch (Throwable t) {
		}
	}

	/**
	 * If loading fails, a 1x1 mutable image is returned instead of null, so callers can draw the
	 * result without checking it.
	 */
	public static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Throwable t) {
			image = Image.createImage(1, 1);
		}

		System.gc();
		return image;
	}

	public Random	random;

	/**
	 * Takes the absolute remainder, giving 0 to limit-1 for a positive limit and 0 when limit is
	 * 0. For example, nextInt -17 with limit 5 gives -2, then 2.
	 */
	public final int nextRandom(int limit) {
		int rndValue = 0;
		if (limit != 0) {
			rndValue = random.nextInt() % limit;
			if (rndValue < 0) {
				rndValue = -rndValue;
			}
		}
		return rndValue;
	}
}
