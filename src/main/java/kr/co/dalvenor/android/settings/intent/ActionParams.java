package kr.co.dalvenor.android.settings.intent;

/**
 * 액션에 전달할 수 있는 파라미터를 나타낸다.
 */
public interface ActionParams {

}
