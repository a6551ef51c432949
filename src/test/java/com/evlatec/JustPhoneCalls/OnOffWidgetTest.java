/*
 * Checks that the on/off widget shows the saved state as its image, and that a CAMBIAR_IMAGEN
 * broadcast flips the state, the volumes and the image together. image reads the drawable resource
 * of the widget's image view, and the activity and service tests reuse it.
 */
package com.evlatec.JustPhoneCalls;

import static com.evlatec.JustPhoneCalls.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnOffWidgetTest {

	static int image(int widget) {
		ImageView view = (ImageView) shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget).findViewById(R.id.widimage);
		return resId(view.getDrawable());
	}

	@Test
	public void updateShowsTheStateAndATapFlipsIt() {
		activate();
		// The widget is created after activation, so its first update already shows the active
		// image.
		int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(OnOffWidget.class, R.layout.onoffwidget);
		assertEquals(R.drawable.gphone4v, image(widget));

		// The levels set here go into deactivation. Turning back on must then leave ring at 1 and
		// the other two streams at 0.
		setVolumes(5, 4, 6);
		broadcast(new Intent(app(), OnOffWidget.class).setAction("com.evlatec.JustPhoneCalls.CAMBIAR_IMAGEN"));
		assertEquals(text(R.string.mainbotdesactivado), files().getContent());
		assertEquals(R.drawable.gphone4r, image(widget));
		broadcast(new Intent(app(), OnOffWidget.class).setAction("com.evlatec.JustPhoneCalls.CAMBIAR_IMAGEN"));
		assertEquals(text(R.string.mainbotactivado), files().getContent());
		assertVolumes(1, 0, 0);
		assertEquals(R.drawable.gphone4v, image(widget));
	}
}
