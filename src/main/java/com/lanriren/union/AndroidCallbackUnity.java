package com.lanriren.union;

import com.unity3d.player.UnityPlayer;

/**
 * Sends answers to the Unity object named by Init, or to Config.GO_NAME_IN_U3D_TO_CALLBACK
 * before Init.
 */
public class AndroidCallbackUnity {
	private static final AndroidCallbackUnity instance = new AndroidCallbackUnity();
	private String gameObjectName = Config.GO_NAME_IN_U3D_TO_CALLBACK;

	public static AndroidCallbackUnity getInstance() {
		return instance;
	}

	public void Init(String gameObjectName) {
		this.gameObjectName = gameObjectName;
	}

	public void Callback(String method, String msg) {
		UnityPlayer.UnitySendMessage(gameObjectName, method, msg);
	}
}
