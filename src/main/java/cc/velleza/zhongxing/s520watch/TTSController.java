/*
 * Turns AMap navigation callbacks into spoken prompts through the iFlytek speech synthesizer. One
 * shared instance comes from getInstance. init must run before any playText call, because init
 * creates the synthesizer and applies the voice, speed, volume and pitch read from string
 * resources. Route results, arrival, rerouting and guidance text all go through playText, and the
 * remaining listener methods do nothing. The isfinish flag is cleared when speech begins and set
 * when it completes, so playText drops new text while an utterance is still playing.
 */
package cc.velleza.zhongxing.s520watch;

import android.content.Context;
import android.os.Bundle;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

public class TTSController implements SynthesizerListener, AMapNaviListener {

	/**
	 * Lazily created shared instance; it keeps whichever Context reached getInstance first.
	 */
	public static TTSController ttsManager;
	private Context mContext;

	// 语音合成对象
	private SpeechSynthesizer mSpeechSynthesizer;
	/**
	 * True while no utterance is playing; onSpeakBegin clears it, onCompleted or startSpeaking
	 * sets it again, and playText ignores calls while it is false.
	 */
	boolean isfinish = true;

	/**
	 * Creates the instance on the first call and returns it on later calls, whose context is
	 * ignored; the instance still needs init before it can speak.
	 */
	public static TTSController getInstance(final Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}
		return ttsManager;
	}

	TTSController(final Context context) {
		mContext = context;
	}

	public void init() {
		SpeechUtility.createUtility(mContext, "appid="
				+ "YOUR_IFLYTEK_APP_ID" );
		// 初始化合成对象
		mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext,
				new InitListener() {

					@Override
					public void onInit(final int code) {
						// A non-success code only shows a centered toast; nothing else records the
						// failure.
						if (code != ErrorCode.SUCCESS) {
							ToastUtil.showToastCenter(mContext, "语音合成初始化失败!");
						}
					}
				});
		// Parameters are set on the returned synthesizer right after it is created, without
		// waiting for onInit.
		initSpeechSynthesizer();
	}

	/**
	 * 播放合成的语音
	 */
	public void playText(final String text) {
		// Text arriving after an utterance has begun and before it completes is discarded, not
		// queued, so only one prompt plays at a time.
		if (!isfinish) {
			return;
		}
		// This object is the SynthesizerListener, so onSpeakBegin and onCompleted drive isfinish;
		// mSpeechSynthesizer must already exist from init.
		mSpeechSynthesizer.startSpeaking(text, this);
	}

	/**
	 * 停止播放
	 */
	public void stopSpeaking() {
		// The null check makes this call do nothing when it comes before init.
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.stopSpeaking();
		}
	}

	/**
	 * 开启播放
	 */
	public void startSpeaking() {
		// Only re-enables playText by setting the flag; it starts no audio itself.
		isfinish = true;
	}

	/**
	 * 参数设置
	 */
	private void initSpeechSynthesizer() {

		// Every value comes from a string resource, so changing voice, speed, volume or pitch
		// means editing resources, not this method.
		mSpeechSynthesizer.setParameter(SpeechConstant.VOICE_NAME,
				mContext.getString(R.string.preference_default_tts_role));// 设置发音人
		mSpeechSynthesizer.setParameter(SpeechConstant.SPEED, ""
				+ mContext.getString(R.string.preference_key_tts_speed));// 设置语速
		mSpeechSynthesizer.setParameter(SpeechConstant.VOLUME, ""
				+ mContext.getString(R.string.preference_key_tts_volume));// 设置音量
		mSpeechSynthesizer.setParameter(SpeechConstant.PITCH, ""
				+ mContext.getString(R.string.preference_key_tts_pitch)); // 设置语调
	}

	@Override
	public void onCompleted(final SpeechError error) {
		// Sets the flag whatever error is passed, so a failed utterance does not block later
		// prompts.
		isfinish = true;
	}

	@Override
	public void onSpeakBegin() {
		// Marks playback as in progress, so playText rejects text until onCompleted.
		isfinish = false;
	}

	@Override
	public void OnUpdateTrafficFacility(final AMapNaviTrafficFacilityInfo info) {

	}

	@Override
	public void OnUpdateTrafficFacility(final TrafficFacilityInfo info) {

	}

	@Override
	public void OnUpdateTrafficFacility(
			final AMapNaviTrafficFacilityInfo[] infos) {

	}

	@Override
	public void hideCross() {

	}

	@Override
	public void hideLaneInfo() {

	}

	@Override
	public void hideModeCross() {

	}

	@Override
	public void notifyParallelRoad(final int type) {

	}

	@Override
	public void onArrivedWayPoint(final int wayPointIndex) {

	}

	@Override
	public void onBufferProgress(final int beginPos, final int endPos, final int percent,
			final String info) {

	}

	@Override
	public void onEvent(final int eventType, final int value1, final int value2,
			final Bundle extras) {

	}

	@Override
	public void onGpsOpenStatus(final boolean enabled) {

	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onLocationChange(final AMapNaviLocation location) {

	}

	@Override
	public void onNaviInfoUpdate(final NaviInfo naviInfo) {

	}

	@Override
	public void onNaviInfoUpdated(final AMapNaviInfo naviinfo) {

	}

	@Override
	public void onPlayRing(final int type) {

	}

	@Override
	public void onServiceAreaUpdate(final AMapServiceAreaInfo[] infos) {

	}

	@Override
	public void showCross(final AMapNaviCross cross) {

	}

	@Override
	public void showLaneInfo(final AMapLaneInfo laneInfo) {

	}

	@Override
	public void showLaneInfo(final AMapLaneInfo[] laneInfos, final byte[] laneBackgroundInfo,
			final byte[] laneRecommendedInfo) {

	}

	@Override
	public void showModeCross(final AMapModelCross modelCross) {

	}

	@Override
	public void updateAimlessModeCongestionInfo(
			final AimLessModeCongestionInfo congestionInfo) {

	}

	@Override
	public void updateAimlessModeStatistics(final AimLessModeStat stat) {

	}

	@Override
	public void updateCameraInfo(final AMapNaviCameraInfo[] cameraInfos) {

	}

	@Override
	public void updateIntervalCameraInfo(final AMapNaviCameraInfo startCamera,
			final AMapNaviCameraInfo endCamera, final int status) {

	}

	/**
	 * Guidance text from the navigation engine is spoken as is, and the type argument is ignored.
	 */
	@Override
	public void onGetNavigationText(final int type, final String text) {

		playText(text);
	}

	@Override
	public void onSpeakPaused() {

	}

	@Override
	public void onSpeakProgress(final int percent, final int beginPos, final int endPos) {

	}

	@Override
	public void onSpeakResumed() {

	}

	@Override
	public void onStartNavi(final int naviType) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	/**
	 * These callbacks speak fixed Chinese phrases for arrival, route results, the end of emulated
	 * navigation, rerouting around congestion and going off route.
	 */
	@Override
	public void onArriveDestination() {
		playText("到达目的地");
	}

	@Override
	public void onCalculateRouteFailure(final int errorCode) {
		playText("路径计算失败，请检查网络或输入参数");

	}

	@Override
	public void onCalculateRouteSuccess(final int[] routeIds) {
		playText("路径计算就绪");

	}

	@Override
	public void onEndEmulatorNavi() {
		playText("导航结束");

	}

	@Override
	public void onGetNavigationText(final String text) {
		playText(text);

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		playText("前方路线拥堵，路线重新规划");

	}

	@Override
	public void onReCalculateRouteForYaw() {
		playText("您已偏航");

	}

	/**
	 * The overloads that take AMapCalcRouteResult speak the same phrases as the int-based
	 * versions, so either callback style gives one prompt.
	 */
	@Override
	public void onCalculateRouteFailure(final AMapCalcRouteResult result) {
		playText("路径计算失败，请检查网络或输入参数");
	}

	@Override
	public void onCalculateRouteSuccess(final AMapCalcRouteResult result) {
		playText("路径计算就绪");

	}

	/**
	 * 退出方法
	 */
	public void destroy() {
		// Only stops current speech; the synthesizer is not released and ttsManager is not
		// cleared.
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.stopSpeaking();
		}
	}
}
