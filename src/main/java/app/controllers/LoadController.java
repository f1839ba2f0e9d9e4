/*
 * Loads sprite data through a SpriteLoader and renders frames from it in stages on a background
 * worker, so callers poll instead of blocking. load() stores the paths, indices and mode and sets
 * state 1; run() calls step() every delay milliseconds while busy, moving the state 1→3→4→6.
 * Callers read getResult() once ready is set, or call setIndices() to render again from the loaded
 * data.
 */
package app.controllers;

import selmetro.util.AnimationData;
import selmetro.util.SpriteLoader;

public class LoadController implements Runnable {
	public SpriteLoader loader = new SpriteLoader();
	public AnimationData source;
	public int[] indices;
	public int mode;
	public boolean noIndices;
	public Object result;
	public boolean ready;
	public boolean busy;
	public boolean running;
	public boolean cancelled;
	public boolean finished;
	public String path;
	public String imagePath;
	private String error;
	public boolean flipVertical;
	public Thread worker;
	private int delay;
	/**
	 * Load stage: 0 idle, 1 waiting for a source, 2 loading files, 3 loaded and waiting for
	 * indices, 4 ready to render, 5 rendering, 6 done, -1 after a failed step.
	 */
	private int state;

	public void start() {
		reset();
		// A second start() while the worker is alive only resets the fields.
		if (!this.running && (this.worker == null || !this.worker.isAlive())) {
			this.delay = 10;
			this.worker = new Thread(this);
			this.running = true;
			this.worker.start();
		}
	}

	public void reset() {
		synchronized (this) {
			this.indices = null;
			this.error = null;
			this.busy = false;
			this.ready = false;
			this.cancelled = false;
			this.finished = false;
			this.flipVertical = false;
			this.source = null;
			this.result = null;
			this.state = 0;
			this.delay = 10;
			this.loader.clear();
		}
	}

	public void stop() {
		// Clearing running ends run()'s loop after its current sleep; the thread is not
		// interrupted.
		this.running = false;
		reset();
		this.worker = null;
	}

	public void run() {
		try {
			while (this.running) {
				try {
					if (this.busy)
						step();
				} catch (Throwable t) {
					// State -1 matches no branch of step(), so the worker idles until load() sets
					// state 1 again; setIndices() cannot recover it because it needs state 3 or
					// more.
					this.error = t.toString();
					this.state = -1;
				}
				Thread.sleep(this.delay);
			}
		} catch (Throwable t) {
			this.error = t.toString();
		}
	}

	public void setSource(AnimationData source) {
		synchronized (this) {
			this.source = source;
		}
	}

	public void load(String path, String imagePath, int[] indices, int mode, boolean noIndices) {
		synchronized (this) {
			this.ready = false;
			this.loader.clear();
			// A source set before the worker starts is kept over the reset that start() makes.
			AnimationData source = this.source;
			if (!this.running)
				start();
			this.source = source;
			this.busy = true;
			this.delay = 10;
			this.path = path;
			this.imagePath = imagePath;
			this.noIndices = noIndices;
			// With noIndices the mode is -1 and indices stay null, so step() waits at state 3
			// until setIndices() supplies them.
			if (this.noIndices) {
				this.indices = null;
				this.mode = -1;
			} else {
				this.indices = indices;
				this.mode = mode;
			}
			this.state = 1;
		}
	}

	public AnimationData getSource() {
		AnimationData source = null;
		// Before state 3 the loader holds nothing, so this and the palette and frame queries
		// return null or -1.
		if (this.state >= 3)
			source = this.source;
		return source;
	}

	// Advances the loading state machine by one stage
	private void step() throws Exception {
		synchronized (this) {
			// State 1 waits here until setSource() supplies the animation data.
			if (this.state == 1 && this.source != null) {
				this.state = 2;
				this.loader.load(this.path, this.imagePath);
				this.loader.setAnimData(this.source);
				this.state = 3;
			} else if (this.state == 3) {
				if (this.indices != null) {
					this.loader.setCustomizations(this.indices);
					this.state = 4;
				}
			} else if (this.state == 4) {
				this.state = 5;
				if (this.flipVertical) {
					// The mode is narrowed to a byte, so values outside -128..127 wrap, e.g. 200
					// becomes -56.
					this.result = this.loader.renderFlipped((byte) this.mode);
				} else {
					this.result = this.loader.renderFrames((byte) this.mode);
				}
				this.state = 6;
				this.busy = false;
				this.ready = true;
				this.delay = 10;
			}
		}
	}

	public void setIndices(int[] indices, int mode) {
		synchronized (this) {
			if (this.state >= 3) {
				this.busy = true;
				this.ready = false;
				this.delay = 10;
				this.indices = indices;
				this.mode = mode;
				// Returning to state 3 makes the next step apply the new indices and render again
				// without reloading the files.
				this.state = 3;
			}
		}
	}

	public int getPaletteLength(int idx) {
		int value = -1;
		if (this.state >= 3)
			value = this.loader.getPaletteLength(idx);
		return value;
	}

	public int getFrameLength(int idx) {
		int value = -1;
		if (this.state >= 3)
			value = this.loader.getFrameLength(idx);
		return value;
	}

	public int getState() {
		return this.state;
	}

	public Object getResult() {
		synchronized (this) {
			// A caller polling after setIndices() gets null rather than the older result until the
			// new render ends.
			if (this.busy || !this.ready)
				return null;
			return this.result;
		}
	}

	public void rollback() {
		synchronized (this) {
			// Lowering to 3 keeps the loaded files and drops only the render stages.
			if (this.state > 3)
				this.state = 3;
		}
	}
}
