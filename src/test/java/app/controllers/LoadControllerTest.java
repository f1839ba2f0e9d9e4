/*
 * Checks that an animation source set on a LoadController before its first load is used: the load
 * result is polled until it appears, and the worker is stopped whether or not that wait succeeds.
 */
package app.controllers;

import static org.junit.Assert.assertEquals;
import static selmetro.core.MicroEmuTestSupport.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import selmetro.core.MicroEmuTestSupport.Condition;
import selmetro.util.AnimationData;

public class LoadControllerTest {

	/** Issue 16, find 11: a source set before the first load was dropped when the worker started. */
	@Test
	public void sourceSetBeforeTheFirstLoadIsUsed() throws Exception {
		init();
		final LoadController controller = new LoadController();
		try {
			controller.setSource(new AnimationData("/wrestlers.bsv2anim"));
			controller.load("/wrestlers.bsv2config", "/wrestlers.bsv2piece", new int[23], 2, false);
			waitFor("the wrestler's frames", new Condition() {
				public boolean holds() {
					return controller.getResult() != null;
				}
			});
			// The two images expected match the 2 passed to load.
			assertEquals(2, ((Image[]) controller.getResult()).length);
		} finally {
			controller.stop();
		}
	}
}
