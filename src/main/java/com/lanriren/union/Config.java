package com.lanriren.union;

public class Config {
	public static final String VOICE_INPUT_SDK_APP_ID = "YOUR_IFLYTEK_APP_ID";
	/** The Unity object that receives the callbacks. */
	public static final String GO_NAME_IN_U3D_TO_CALLBACK = "AndroidCallback";
}
