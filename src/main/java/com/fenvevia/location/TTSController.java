/*
 * Keeps one process-wide instance that owns a TextToSpeech engine and speaks text queued behind
 * anything already playing. getInstance stores the application context on every call, init builds
 * a fresh engine from it, and playText does nothing until init has run. Of the navigation
 * callbacks only onGetNavigationText acts, turning each guidance text into speech; the others are
 * empty.
 */
package com.fenvevia.location;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

/**
 * Speaks text through Android's TextToSpeech, and, as a navigation listener, speaks each
 * navigation text.
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {
	private static TTSController ttsController;
	private Context context;
	private TextToSpeech tts;

	private TTSController(Context context) {
		this.context = context;
	}

	public static synchronized TTSController getInstance(Context context) {
		if (ttsController == null) {
			// The application context is kept rather than the caller's, so the singleton does not
			// hold an activity alive.
			ttsController = new TTSController(context.getApplicationContext());
		}
		ttsController.context = context.getApplicationContext();
		return ttsController;
	}

	/** Starts the speech engine for the last context given to getInstance. */
	public void init() {
		if (tts != null) {
			// The old engine is shut down first, so calling init twice leaves only one engine
			// running.
			tts.shutdown();
		}
		tts = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
	}

	public void playText(String text) {
		if (tts != null) {
			// QUEUE_ADD appends to the queue, so texts arriving back to back play in order instead
			// of cutting each other off.
			tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
		}
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		playText(text);
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
	}
}
