/*
 * Background loop that repaints a DrawingPanel on its surface about every 20 ms while the panel
 * reports something new to draw. setBe(true) must come before start, because run exits as soon as
 * it reads false. setRunning pauses and resumes drawing without ending the thread.
 */
package com.mileren.hellotxt.gesture;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Redraws the panel on its surface whenever the panel has something new to draw. The holder is
 * also the lock that the panel and the doodle screen take around the drawing data.
 */
public class DrawingThread extends Thread {

	private SurfaceHolder _surfaceHolder;
	private DrawingPanel _panel;
	/**
	 * Both flags are volatile so that a change made on another thread is seen by the loop.
	 */
	private volatile boolean _run = false;
	private volatile boolean _be = false;

	public DrawingThread(SurfaceHolder surfaceHolder, DrawingPanel panel) {
		_surfaceHolder = surfaceHolder;
		_panel = panel;
	}

	public SurfaceHolder getSurfaceHolder() {
		return _surfaceHolder;
	}

	public void setRunning(boolean run) {
		_run = run;
	}

	public boolean is_run() {
		return _run;
	}

	public void setBe(boolean be) {
		_be = be;
	}

	@Override
	public void run() {
		while (_be) {
			if (_run && _panel.isToDraw()) {
				Canvas c = null;
				try {
					// lockCanvas answers null while the surface is not ready; that round then
					// draws nothing and posts nothing.
					c = _surfaceHolder.lockCanvas(null);
					if (c != null) {
						synchronized (_surfaceHolder) {
							_panel.onDraw(c);
						}
					}
				} finally {
					if (c != null) {
						_surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
			try {
				// The pause caps redraws at about fifty a second. An interrupt ends the thread at
				// once, whatever the flags say.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
