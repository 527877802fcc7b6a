/*
 * Tests the rules beneath the WebView: the URL handler chain, using stub handlers that record when
 * handle runs, and the canHandle choices of the file, custom scheme, intent and dial handlers. It
 * also covers the default file name resolver and CircleCalculator on generated arcs. The stubs
 * never touch the WebView, so passing null works.
 */
package com.pelrorel.app.component.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.pelrorel.app.core.gesture.circle.CircleCalculator;
import com.pelrorel.app.core.webview.WebViewComponent;
import com.pelrorel.app.core.webview.WebViewURLHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules under the WebView features: the URL chain and its handlers' choices, file names, circles.
 */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {

    /**
     * Names of the stub handlers in the order their handle method ran; JUnit builds a new instance
     * for each test, so the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * accepts is the answer from canHandle, and handles is the answer from handle.
     */
    private WebViewURLHandler handler(final String name, final boolean accepts, final boolean handles) {
        return new WebViewURLHandler() {
            public boolean canHandle(String url) {
                return accepts;
            }

            public boolean handle(WebViewComponent webView, String url) {
                calls.add(name);
                return handles;
            }
        };
    }

    @Test
    public void chainStopsAtTheFirstHandlerThatHandlesTheUrl() {
        // "skipped" declines canHandle, so its handle never runs; "passes" runs but returns false,
        // so the chain goes on; "handles" returns true, and the chain stops before "never".
        new URLHandlerExecutionChain(Arrays.asList(handler("skipped", false, true), handler("passes", true, false),
                handler("handles", true, true), handler("never", true, true))).handle(null, "x");
        assertEquals(Arrays.asList("passes", "handles"), calls);
    }

    @Test
    public void handlersChooseTheirUrls() {
        // Only document extensions count, matched without regard to case: PDF is taken, while
        // html, png and a trailing dot with no extension are not.
        FileViewURLHandler files = new FileViewURLHandler(new DefaultFileNameResolver(), null);
        assertTrue(files.canHandle("https://h.example/a/report.PDF"));
        assertFalse(files.canHandle("https://h.example/a/page.html"));
        assertFalse(files.canHandle("https://h.example/logo.png"));
        assertFalse(files.canHandle("https://h.example/file."));

        CustomSchemeURLHandler schemes = new CustomSchemeURLHandler(RuntimeEnvironment.getApplication());
        assertTrue(schemes.canHandle("weixin://x"));
        // The custom scheme handler rejects http in any case, https, intent, tel, file and the
        // empty string.
        for (String url : new String[]{"HTTP://h", "https://h", "intent:#Intent;end", "tel:1", "file:///a", ""}) {
            assertFalse(url, schemes.canHandle(url));
        }
        // The intent scheme is also matched without regard to case.
        assertTrue(new IntentSchemeURLHandler(null).canHandle("INTENT://x#Intent;end"));
        assertTrue(new DialURLHandler(null).canHandle("tel:1"));
        assertFalse(new DialURLHandler(null).canHandle("https://tel.example"));
    }

    @Test
    public void fileNamesKeepTheTailOfLongNamesAndTakeThePrefix() {
        DefaultFileNameResolver resolver = new DefaultFileNameResolver();
        assertEquals("report.pdf", resolver.resolve("https://h.example/report.pdf", null, "application/pdf"));
        String longName = "abcdefghijklmnopqrstuvwxyz0123456789-end.pdf";
        // The 44-character name keeps its last 12 characters, "6789-end.pdf", so the extension
        // survives the cut.
        assertEquals(longName.substring(32), resolver.resolve("https://h.example/" + longName, null, "application/pdf"));
        // The filename in Content-Disposition wins over the URL path "x", and the resolver's
        // prefix goes in front of it.
        assertEquals("p-a.pdf", new DefaultFileNameResolver("p-").resolve("https://h.example/x",
                "attachment; filename=\"a.pdf\"", "application/pdf"));
    }

    /**
     * Points on an elliptical arc centred at (200, 200), spread evenly from 0 to the given
     * degrees, with both ends included.
     */
    private static List<PointF> arc(double degrees, float rx, float ry, int points) {
        List<PointF> path = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            double a = Math.toRadians(degrees * i / (points - 1));
            path.add(new PointF((float) (200 + rx * Math.cos(a)), (float) (200 + ry * Math.sin(a))));
        }
        return path;
    }

    @Test
    public void circleDecisionNeedsARoundPathThroughAllQuadrants() {
        // 0.15 is the threshold passed with the points; a full 40-point circle passes every check,
        // and getCvRadius() stays below 0.05.
        CircleCalculator circle = new CircleCalculator(arc(360, 100, 100, 40), 0.15f).doCalc();
        assertTrue(circle.isCircle() && circle.isFullQuadrant() && circle.getInDegree());
        assertTrue(circle.getCvRadius() < 0.05f);

        // A 160 by 40 ellipse is rejected even though it goes all the way round, a half circle
        // fails the angle check, and five points around a full circle are not enough.
        assertFalse(new CircleCalculator(arc(360, 160, 40, 40), 0.15f).doCalc().isCircle());
        CircleCalculator half = new CircleCalculator(arc(180, 100, 100, 40), 0.15f).doCalc();
        assertFalse(half.getInDegree() || half.isCircle());
        assertFalse(new CircleCalculator(arc(360, 100, 100, 5), 0.15f).doCalc().isCircle());
    }
}
