/*
 * Checks that ViewStack.dispatchEvent holds events for a view until its page reports ready, then
 * delivers them in order after viewfocus. Events for a view not yet created wait until it exists.
 * A reloaded page must report ready again before held work such as a hash change runs.
 */
package com.brightcove.android;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 5 and 15: events to views, held until the page says SetViewIsReady. */
@RunWith(KatamaTestRunner.class)
public class ViewEventsTest {

    @Test
    public void eventsWaitForSetViewIsReadyThenArriveInOrder() throws Exception {
        AppDriver d = new AppDriver();
        ViewStack stack = d.app.getViewStack();
        stack.dispatchEvent("first", null, 0);
        stack.dispatchEvent("second", "{\"n\":2}", 0);
        // Nothing is delivered before ready. ready(0) triggers viewfocus, then first, then second
        // with its data, and answers the SetViewIsReady call with {}.
        assertNull(d.event(0, "first"));

        d.ready(0);
        assertEquals(Arrays.asList("javascript:bc.device.trigger('viewfocus');",
                "javascript:bc.device.trigger('first');"), d.loaded(0).subList(0, 2));
        assertEquals(2, d.event(0, "second").getInt("n"));
        assertEquals("{}", d.answer(0, "ok").toString());

        // Once the view is ready, events are delivered at once.
        stack.dispatchEvent("third", null, 0);
        assertNotNull(d.event(0, "third"));
    }

    @Test
    public void anEventForAViewNotYetCreatedWaitsForIt() throws Exception {
        AppDriver d = new AppDriver();
        ViewStack stack = d.app.getViewStack();
        // View 1 does not exist yet. After it is created and ready, only later arrives, not early.
        // The -1 event ends up at view 0 once that view is ready.
        stack.dispatchEvent("early", "{\"n\":1}", 1);
        stack.dispatchEvent("later", "{\"n\":2}", 1);
        stack.dispatchEvent("home", null, -1);
        assertNull(stack.getChildView(1));

        stack.goForwardTo(1);
        d.ready(1);
        assertNull(d.event(1, "early"));
        assertEquals(2, d.event(1, "later").getInt("n"));
        d.ready(0);
        assertNotNull(d.event(0, "home"));
    }

    @Test
    public void aReloadedPageMustSayReadyAgain() {
        AppDriver d = new AppDriver();
        AdEnabledWebView view = d.app.getViewStack().getChildView(0);
        view.viewIsReady();
        // After a reload the hash change is held; the next viewIsReady applies it once, and a
        // further one does not repeat it.
        view.reload();
        view.changeHash("top");
        assertFalse(d.loaded(0).contains("javascript:window.location.hash='#top';"));
        view.viewIsReady();
        view.viewIsReady();
        assertEquals(1, d.loaded(0).stream().filter("javascript:window.location.hash='#top';"::equals).count());
    }
}
