package com.lanriren.union.utils;

/**
 * Would decode the game's hidden resources. The resource cipher is not part of this project, so
 * no decoder is written here.
 */
public class DecryptHelper {
	public byte[] DecryProcess(byte[] inputBuff) {
		throw new UnsupportedOperationException("The resource cipher is not part of this project");
	}
}
